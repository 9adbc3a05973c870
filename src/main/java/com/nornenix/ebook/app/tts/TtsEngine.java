package com.nornenix.ebook.app.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.baidu.tts.client.SpeechSynthesizeBag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Read-aloud engine on Android's TextToSpeech. Texts are queued in order and spoken once the engine
 * is up; pause stops the voice and play speaks the unfinished texts again. After release the next
 * text starts a new engine.
 */
public class TtsEngine implements TextToSpeech.OnInitListener {

    public interface TtsCallback {
        void onInit(boolean success, boolean canEdit);

        /** Speech of a queued text has started. */
        void onReady();

        /** Called once for every character spoken. */
        void onProgress(String utteranceId, int progress);

        /** One queued text is finished. */
        void onFinish();

        void onError();
    }

    private final Context context;
    private final TtsCallback callback;
    private TextToSpeech tts;
    private boolean ready, paused;
    private float pitch = 1F;
    private int nextId, spoken;
    /** Texts not finished yet, by utterance id, in speaking order. */
    private final Map<String, String> queue = new LinkedHashMap<>();

    public TtsEngine(Context context, TtsCallback callback) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        start();
    }

    private void start() {
        ready = false;
        tts = new TextToSpeech(context, this);
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String id) {
                spoken = 0;
                callback.onReady();
            }

            @Override
            public void onRangeStart(String id, int start, int end, int frame) {
                for (; spoken < start; spoken++) callback.onProgress(id, spoken);
            }

            @Override
            public void onDone(String id) {
                if (finished(id)) callback.onFinish();
            }

            @Override
            public void onError(String id) {
                if (finished(id)) callback.onError();
            }
        });
    }

    private synchronized boolean finished(String id) {
        return queue.remove(id) != null;
    }

    @Override
    public void onInit(int status) {
        boolean failed;
        synchronized (this) {
            ready = status == TextToSpeech.SUCCESS && tts != null;
            failed = !ready && !queue.isEmpty();
            if (ready) {
                tts.setPitch(pitch);
                speakQueue();
            } else {
                queue.clear();
                if (tts != null) {
                    tts.shutdown();
                    tts = null;
                }
            }
        }
        if (failed) callback.onError();
    }

    private void speakQueue() {
        if (!paused) {
            for (Map.Entry<String, String> e : new ArrayList<>(queue.entrySet())) say(e.getKey(), e.getValue());
        }
    }

    @SuppressWarnings("deprecation")
    private void say(String id, String text) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, id);
        tts.speak(text, TextToSpeech.QUEUE_ADD, params);
    }

    public void addText(String text) {
        speak(text);
    }

    /** Queues the text; 0 when queued, -1 for empty text. */
    public synchronized int speak(String text) {
        if (text == null || text.trim().isEmpty()) return -1;
        String id = "tts" + nextId++;
        queue.put(id, text);
        if (tts == null) {
            start();
        } else if (ready && !paused) {
            say(id, text);
        }
        return 0;
    }

    public int batchSpeak(List<SpeechSynthesizeBag> bags) {
        int result = -1;
        for (SpeechSynthesizeBag bag : bags) result = Math.max(result, speak(bag.getText()));
        return result;
    }

    /** Voices "0" female, "1" male, "3" deep male, "4" child, told apart by pitch. */
    public synchronized void setSpeaker(String speaker) {
        pitch = "1".equals(speaker) ? 0.8F : "3".equals(speaker) ? 0.6F : "4".equals(speaker) ? 1.5F : 1.2F;
        if (tts != null) tts.setPitch(pitch);
    }

    public synchronized void play() {
        if (paused) {
            paused = false;
            if (ready) speakQueue();
        }
    }

    public synchronized void pause() {
        paused = true;
        if (tts != null) tts.stop();
    }

    public synchronized void release() {
        queue.clear();
        paused = false;
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        ready = false;
    }
}
