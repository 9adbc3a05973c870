// Stands in for SpeechSynthesizeBag of the Baidu TTS SDK (not served by Maven Central): a plain holder of one
// text to speak, with the members the app calls. The app speaks through Android's TextToSpeech (tts.TtsEngine).
package com.baidu.tts.client;

public class SpeechSynthesizeBag {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
