/*
 * Keeps one process-wide TtsEngine for the reading screen. init must run first. On a background
 * executor it copies the bundled "tts" assets into a BaiduPlugin directory under the storage root
 * when that directory is absent or empty, builds the engine, and calls the callback on the UI
 * thread. The synchronized speech methods catch every exception, including the one thrown before
 * the engine exists. In that case speak and addBags return -1, while play and pause do nothing
 * until the engine is set.
 */
package com.nornenix.ebook.app.tts;

import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizeBag;
import com.nornenix.ebook.app.net.manager.StorageManager;
import com.nornenix.ebook.app.ui.book.BookReadActivity;
import com.nornenix.ebook.app.ui.book.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class TtsManager {
	private static TtsManager instance;
	private TtsEngine engine;

	/**
	 * Creation is double-checked under the class lock. The private constructor makes this the only
	 * way to obtain an instance.
	 */
	public static TtsManager getInstance() {
		if (instance == null) {
			synchronized (TtsManager.class) {
				if (instance == null) {
					instance = new TtsManager();
				}
			}
		}
		return instance;
	}

    private TtsManager(){}
    
    public synchronized void release() {
        try {
            engine.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void addText(String text) {
        try {
            engine.addText(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized int addBags(List<SpeechSynthesizeBag> bags) {
        try {
            return engine.batchSpeak(bags);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public synchronized int speak(String text) {
        try {
            return engine.speak(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public synchronized void setSpeaker(int speaker){
    	try {
			engine.setSpeaker(String.valueOf(speaker));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * context must be a BookReadActivity. It is cast to show and hide the loading indicator
     * (failures there are only logged) and to post onInit(true, true) to the UI thread. The engine
     * field is assigned on the background thread.
     */
    public void init(final Context context, final TtsEngine.TtsCallback callback) {
    	TaskExecutor.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					((BookReadActivity)context).showLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copy the bundled TTS resources out of the assets on first use
				File file = new File(StorageManager.getInstance().getRootDir() + File.separator + "BaiduPlugin");
				// Copying is skipped only when the directory exists and has at least one entry.
				boolean exists = file.exists() && file.listFiles().length > 0;
				if (!exists) {
					copyAssets(context, "tts", file.getAbsolutePath());
				}
				engine = new TtsEngine(context, callback);
				try {
					((BookReadActivity)context).hideLoading();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (callback != null && context != null) {
					((BookReadActivity)context).runOnUiThread(new Runnable() {
						@Override
						public void run() {
							callback.onInit(true, true);
						}
					});
				}
			}
		});
	}
    
    /**
     * An empty listing marks filePath as a single file, which is streamed to outPutPath in 1KB
     * chunks. Otherwise the directory is created and each entry is copied recursively, so tts/a
     * becomes outPutPath/a. Returns false only when this level throws.
     */
    public boolean copyAssets(Context mContext, String filePath, String outPutPath) {
        boolean success = false;
        try {
            String[] files = mContext.getAssets().list(filePath);
            if (files.length <= 0) {
                InputStream is = mContext.getAssets().open(filePath);
                FileOutputStream fos = new FileOutputStream(new File(outPutPath));
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();
            } else {
                new File (outPutPath).mkdirs();
                for (String fileName : files) {
                    copyAssets(mContext, filePath + "/" + fileName, outPutPath + "/" + fileName);
                }
            }
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }
    
    /**
     * Guarded so that calling play before init finishes does nothing.
     */
    public void play() {
		if (engine != null) {
			engine.play();
		}
	}
	
	public void pause() {
		if (engine != null) {
			engine.pause();
		}
	}
}
