/*
 * Keeps a per-key ad cache on external storage: image files go in draravioAdFiles/key/img, and
 * four text files in the key folder hold JSON arrays that map an image's file name to its title,
 * jump target, description or meta string. Each writer takes the file name from the last segment
 * of a path, reads the whole side file, updates or appends one single-entry object, and rewrites
 * the file in full. Readers scan the array for the first object that holds the name. The image
 * writers cap the folder at five files and return the name they evicted, so the caller can drop
 * that image's side data.
 */
package com.draravio.ad.adsdk.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.draravio.ad.adsdk.bean.BitmapTypeBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RsFileUtils<T> {
    class FileComparator implements Comparator<File> {
        @Override
        public int compare(File arg0, File arg1) {
            if (arg0.lastModified() > arg1.lastModified()) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Joined to the key to name the descriptions file, so key "ad1" reads and writes
     * "ad1_description.txt" in the ad1 folder.
     */
    public static final String DESCRIPTION_TEXT = "_description.txt";

    /**
     * 检测图片是否存在
     */
    public static boolean imageIsExist(String key, String path) {
        boolean b = false;
        // Keeps only the text after the last slash, so "img/ad/b.jpg" gives "b.jpg"; a path
        // without a slash gives lastIndexOf -1, and the whole string is used.
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        File file = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/"
                + key + "/img");
        // Checking for an image creates the key's img folder as a side effect, so afterwards the
        // folder exists even when it holds no images.
        if (!file.exists()) {
            file.mkdirs();
        }
        File[] fileList = file.listFiles();

        // listFiles returns null when the path is not a readable directory, and then the method
        // reports false.
        if (fileList != null) {
            for (int i = 0; i < fileList.length; i++) {
                if (name.equals(fileList[i].getName())) {
                    b = true;
                    return b;
                }
            }
        }
        return b;
    }

    /**
     * 删除一张图片
     */
    public static void deleteImg(String key, String path) {
        try {
            // Matches by file name only, so any image with the same last segment is deleted
            // wherever its source path pointed; failures are logged and never thrown.
            String name = path.substring(path.lastIndexOf("/") + 1, path.length());
            File file = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/"
                    + key + "/img");
            if (!file.exists()) {
                file.mkdirs();
            }
            File[] fileList = file.listFiles();

            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (name.equals(fileList[i].getName())) {
                        fileList[i].delete();
                    }
                }
            }
        } catch (Exception e) {
            RsLogUtils.e("delete img:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 获取缓存中的图片
     */
    public static BitmapTypeBean getDiskBitmap(String key, String reqUrl) {
        RsLogUtils.i("getDiskBitmap");
        BitmapTypeBean bean = null;
        File file = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/"
                + key + "/img/");
        // A missing folder returns null without creating it, unlike imageIsExist and the put
        // methods.
        if (file.exists()) {
            RsLogUtils.i("getDiskBitmap1");
            File[] files = file.listFiles();
            File f = null;
            // Uses the same last-segment rule as putImageToCache, so a lookup with the request URL
            // finds the file that was stored under that URL's name.
            String name = reqUrl.substring(reqUrl.lastIndexOf("/") + 1, reqUrl.length());
            for (int i = 0; files != null && i < files.length; i++) {
                if (name.equals(files[i].getName())) {
                    f = files[i];

                    break;
                }
            }

            if (f != null && f.exists()) {
                // BitmapFactory.decodeFile returns null for a file it cannot decode, so a non-null
                // bean can still carry a null bitmap; callers must check both.
                Bitmap bitmap = BitmapFactory.decodeFile(f.getPath());
                bean = new BitmapTypeBean().setBitmap(bitmap).setImgName(f.getName());
            } else {
                RsLogUtils.i("getDiskBitmap return null");
            }
        } else {
            RsLogUtils.i("文件夹不存在");
        }

        return bean;
    }

    /**
     * get from SDCard
     */
    public static File getDiskImgFile(String key, String reqUrl) {
        // Same lookup as getDiskBitmap, but it returns the File without decoding it; the result is
        // null when the folder or the name is absent.
        Log.i("AdSdk", "getDiskBitmap");
        File f = null;
        File file = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/"
                + key + "/img/");
        if (file.exists()) {
            Log.i("AdSdk", "getDiskBitmap1");
            File[] files = file.listFiles();

            String name = reqUrl.substring(reqUrl.lastIndexOf("/") + 1, reqUrl.length());
            for (int i = 0; files != null && i < files.length; i++) {
                if (name.equals(files[i].getName())) {
                    f = files[i];

                    break;
                }
            }

            if (f != null && f.exists()) {
                return f;
            } else {
                Log.i("AdSdk", "getDiskBitmap return null");
            }
        } else {
            Log.i("AdSdk", "文件夹不存在");
        }
        return f;
    }

    /**
     * 从缓存中拿一张图片
     */
    public static BitmapTypeBean getDiskRandomBitmap(String key) {
        BitmapTypeBean bean = null;

        File file = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/"
                + key + "/img/");

        if (!file.exists()) {
            Log.i("AdSdk", "文件夹不存在");
        } else {
            File[] files = file.listFiles();

            // The length check is needed because Random.nextInt(0) throws; an empty folder returns
            // null instead.
            if (files != null && files.length != 0) {
                File f = null;

                // nextInt(n) gives 0 to n-1, so with three cached images the index is 0, 1 or 2,
                // each equally likely.
                int index = new Random().nextInt(files.length);

                f = files[index];

                String reqUrl = f.getPath();

                if (f.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(reqUrl);
                    bean = new BitmapTypeBean().setBitmap(bitmap).setImgName(f.getName());
                } else {
                    Log.i("AdSdk", "getDiskRandomBitmap return null");
                }
            } else {
                Log.i("AdSdk", "文件夹存在,但没有图片");
            }
        }

        return bean;
    }

    /**
     * get a img file
     */
    public static File getDiskRandomImgFile(String key) {
        File f = null;

        File file = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/"
                + key + "/img/");

        if (!file.exists()) {
            Log.i("AdSdk", "文件夹不存在");
        } else {
            File[] files = file.listFiles();

            if (files != null && files.length != 0) {
                // Picks an image the same way as getDiskRandomBitmap but hands back the File,
                // leaving decoding to the caller.
                int index = new Random().nextInt(files.length);

                File randomFile = files[index];

                if (randomFile.exists()) {
                    f = randomFile;
                } else {
                    Log.i("AdSdk", "getDiskRandomBitmap return null");
                }
            } else {
                Log.i("AdSdk", "文件夹存在,但没有图片");
            }
        }
        return f;
    }

    /**
     * 放图片进缓存
     */
    public static String putImageToCache(String key, Bitmap bitmap, String path) {
        Log.i("AdSdk", "putImageToCache ");
        // Stays null unless an image was evicted; otherwise it holds the evicted file's name, so
        // the caller can clear that name's side data.
        String deleteName = null;
        File file = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/"
                + key + "/img/");
        // mkdirs also creates the key folder, which the title, jump, description and meta writers
        // need before createNewFile can succeed there.
        if (!file.exists()) {
            file.mkdirs();
        }

        String name = path.substring(path.lastIndexOf("/") + 1, path.length());

        File[] files = file.listFiles();

        // The cap counts files before the write, so a sixth image removes one first; the count
        // includes a file with the same name, so replacing an image in a full folder still evicts
        // files[0].
        if (files != null && files.length >= 5) {
            deleteName = files[0].getName();
            Log.i("AdSdk", "putImageToCache , files.length >= 5 , delete 第0张图片"
                    + files[0].getName());
            files[0].delete();
        }

        // FileOutputStream truncates an existing file, so storing the same name again replaces the
        // old image.
        File f = new File(file, name);
        FileOutputStream fos = null;
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Always re-encodes as JPEG at quality 100, whatever extension the stored name has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            fos = new FileOutputStream(f);
            fos.write(baos.toByteArray());
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return deleteName;
    }

    /**
     * put bytes to Disk
     */
    public static String putImageToCache(String key, byte[] bytes, String path) {
        Log.i("AdSdk", "putImageToCache ");
        String deleteName = null;
        File file = new File(Environment.getExternalStorageDirectory() + "/draravioAdFiles/"
                + key + "/img/");
        if (!file.exists()) {
            file.mkdirs();
        }

        String name = path.substring(path.lastIndexOf("/") + 1, path.length());

        File[] files = file.listFiles();

        // Same cap as the Bitmap overload, but here the evicted image's title entry is also
        // removed through deleteOldInfo, before the file is deleted.
        if (files != null && files.length >= 5) {
            deleteName = files[0].getName();
            deleteOldInfo(key, deleteName);
            Log.i("AdSdk", "putImageToCache , files.length >= 5 , delete 第0张图片"
                    + files[0].getName());
            files[0].delete();
        }

        File f = new File(file, name);
        FileOutputStream fos = null;
        try {
            // The bytes are written exactly as given, with no re-encoding; the finally block
            // closes the stream even when the write fails.
            fos = new FileOutputStream(f);
            fos.write(bytes);
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            if (null != fos) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return deleteName;
    }

    /**
     * 删除一些无效数据
     */
    public static void deleteOldInfo(String key, String path) {
        File file = null;

        try {
            // The titles file sits in the key folder, beside img, and is named by the key, such as
            // "ad1_titles.txt".
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + "_titles.txt");
            String titleString = getAllTitle(key);
            JSONArray jsonArray = null;
            // A missing titles file is created empty and treated as an empty array, so the rewrite
            // below always has a target.
            if (titleString == null) {
                file.createNewFile();
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(titleString);
            }


            // path here is the bare file name passed from putImageToCache, matching the keys that
            // putTitleToCache stored.
            jsonArray = getNewJsonArrayAfterDelete(jsonArray, path);

            // Rewrites the whole file with the trimmed array; any exception while reading, parsing
            // or writing is printed and leaves the method silently.
            FileOutputStream fos = new FileOutputStream(file);

            fos.write(jsonArray.toString().getBytes());
            fos.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

    }

    /**
     * 兼容老版本，获取删除一个对象后的新数组
     */
    @SuppressLint("NewApi")
    public static JSONArray getNewJsonArrayAfterDelete(JSONArray jsonArray, String path)
            throws JSONException {
        // The search for the entry starts at index 1 and takes the first object with a value under
        // path; deletePosition stays 0 when none matches, and index 0 is then the one removed.
        int length = jsonArray.length();
        JSONArray obj = null;
        int deletePosition = 0;
        for (int i = 1; i < length; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            // optString falls back to the text "null", so an entry whose stored value is literally
            // "null" counts as absent.
            String nameString = jsonObject.optString(path, "null");
            if (!nameString.equals("null")) {
                deletePosition = i;
                break;
            }
        }
        // JSONArray.remove exists only from API 19, so older devices get a new array that copies
        // every entry except deletePosition.
        if (Build.VERSION.SDK_INT < 19) {
            obj = new JSONArray();
            if (deletePosition == 0) {
                for (int i = 1; i < jsonArray.length(); i++) {
                    obj.put(jsonArray.getJSONObject(i));
                }
            } else {
                for (int i = 0; i < deletePosition; i++) {
                    obj.put(jsonArray.getJSONObject(i));
                }

                for (int i = deletePosition + 1; i < jsonArray.length(); i++) {
                    obj.put(jsonArray.getJSONObject(i));
                }
            }
        } else {
            // On API 19 and later the caller's array is changed in place and also returned.
            obj = jsonArray;
            obj.remove(deletePosition);
        }

        return obj;
    }

    /**
     * 保存标题
     */
    @SuppressLint("NewApi")
    public static void putTitleToCache(String key, String title,
                                       String path) {
        Log.i("AdCache", "writeTitleToCache = " + title);
        boolean hasTitlePut = false;
        File file = null;
        // The side files are keyed by this bare file name, the same one putImageToCache uses for
        // the image, so the entries line up with their image.
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        try {
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + "_titles.txt");
            // The file is read and parsed before it is opened for writing, because
            // FileOutputStream would truncate it first.
            String titleString = getAllTitle(key);
            JSONArray jsonArray = null;
            if (titleString == null) {
                file.createNewFile();
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(titleString);
            }
            // Every object that already holds the name is overwritten, so duplicates all take the
            // new title and none is added.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has(name)) {
                    jsonArray.getJSONObject(i).put(name, title);
                    RsLogUtils.i("有这个字符串");
                    hasTitlePut = true;
                }
            }
            // A new name is appended as its own one-key object, so the file grows to
            // [{"a.jpg":"t1"},{"b.jpg":"t2"}].
            if (!hasTitlePut) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put(name, title);
                jsonArray.put(jsonObject2);
            }
            // getBytes uses the platform charset, the same one that getAllTitle's new String
            // decodes with, so the text round-trips on one device.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(jsonArray.toString().getBytes());
            fos.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 获取获取所有标题
     */
    public static String getAllTitle(String key) {
        File file = null;
        FileInputStream is = null;
        String string = null;

        try {
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + "_titles.txt");
            // Returns null when the file is missing; callers treat null as "create the file and
            // start an empty array".
            if (!file.exists()) {
                return string;
            }

            is = new FileInputStream(file);

            // available() is taken as the file size, and the whole buffer is filled with a single
            // read call.
            int length = is.available();

            byte[] buffer = new byte[length];

            is.read(buffer);

            // If reading throws, the string stays null and the caller goes down its path for a
            // missing file.
            string = new String(buffer);
            is.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return string;
    }

    /**
     * 保存跳转路径
     */
    @SuppressLint("NewApi")
    public static void putJumpToCache(String key, String jump, String path) {
        boolean hasJumpPut = false;
        File file = null;
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        try {
            // Same read, update and rewrite cycle as putTitleToCache, applied to key_jumps.txt,
            // with jump stored as the value.
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + "_jumps.txt");
            String jumpString = getAlljump(key);
            JSONArray jsonArray = null;
            if (jumpString == null) {
                file.createNewFile();
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(jumpString);
            }

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has(name)) {
                    jsonArray.getJSONObject(i).put(name, jump);
                    RsLogUtils.i("有这个字符串");
                    hasJumpPut = true;
                }
            }
            if (!hasJumpPut) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put(name, jump);
                jsonArray.put(jsonObject2);
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(jsonArray.toString().getBytes());
            fos.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 保存描述
     */
    @SuppressLint("NewApi")
    public static void putDescriptionToCache(String key,
                                             String description, String path) {
        boolean hasTitlePut = false;
        File file = null;
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());
        try {
            // Same cycle as putTitleToCache, applied to the file named by DESCRIPTION_TEXT.
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + DESCRIPTION_TEXT);
            String descriptionString = getAllDescription(key);
            JSONArray jsonArray = null;
            if (descriptionString == null) {
                file.createNewFile();
                jsonArray = new JSONArray();
            } else {
                jsonArray = new JSONArray(descriptionString);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.has(name)) {
                    jsonArray.getJSONObject(i).put(name, description);
                    RsLogUtils.i("有这个描述字符串");
                    hasTitlePut = true;
                }
            }
            if (!hasTitlePut) {
                JSONObject jsonObject2 = new JSONObject();
                jsonObject2.put(name, description);
                jsonArray.put(jsonObject2);
            }
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(jsonArray.toString().getBytes());
            fos.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 保存其它参数放进缓存
     */
    @SuppressLint("NewApi")
    public static void putMetaToCache(String key, String meta, String path) {
        // A null or empty meta is ignored, so no entry is ever written with an empty value.
        if (TextUtils.isEmpty(meta)) {
            return;
        }
        boolean hasTitlePut = false;
        File file = null;
        String name = path.substring(path.lastIndexOf("/") + 1, path.length());

        try {
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + "_metas.txt");
            String metaString = getAllMetas(key);

            // The check is a plain substring test on the raw JSON text: once the name appears
            // anywhere in the metas file, nothing is written, and an existing meta is never
            // replaced.
            if (metaString == null
                    || !metaString.contains(name)) {

                JSONArray jsonArray = null;
                if (metaString == null) {
                    file.createNewFile();
                    jsonArray = new JSONArray();
                } else {
                    jsonArray = new JSONArray(metaString);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has(name)) {
                        jsonArray.getJSONObject(i).put(name, meta);
                        RsLogUtils.i("有这个描述字符串");
                        hasTitlePut = true;
                    }
                }
                if (!hasTitlePut) {
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put(name, meta);
                    jsonArray.put(jsonObject2);
                }

                FileOutputStream fos = new FileOutputStream(file);
                fos.write(jsonArray.toString().getBytes());
                fos.close();
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 获取所有描述
     */
    private static String getAllDescription(String key) {
        // Private reader for the descriptions file; it returns null when the file is missing or
        // unreadable, as getAllTitle does.
        File file = null;
        FileInputStream is = null;
        String string = null;
        try {
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + DESCRIPTION_TEXT);

            if (!file.exists()) {
                return string;
            }
            is = new FileInputStream(file);

            int length = is.available();

            byte[] buffer = new byte[length];

            is.read(buffer);

            string = new String(buffer);
            is.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return string;
    }

    /**
     * 获取所有的信息key
     */
    private static String getAllMetas(String key) {
        // Private reader for key_metas.txt; putMetaToCache relies on its null result to create the
        // file.
        File file = null;
        FileInputStream is = null;
        String string = null;
        try {
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + "_metas.txt");

            if (!file.exists()) {
                return string;
            }

            is = new FileInputStream(file);

            int length = is.available();

            byte[] buffer = new byte[length];

            is.read(buffer);

            string = new String(buffer);
            is.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return string;
    }

    /**
     * get all jump info from SD Card
     */
    public static String getAlljump(String key) {
        // Reads key_jumps.txt whole; it returns null when the file is missing and otherwise the
        // raw JSON text that putJumpToCache parses.
        File file = null;
        FileInputStream is = null;
        String string = null;
        try {
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + "_jumps.txt");

            if (!file.exists()) {
                return string;
            }

            is = new FileInputStream(file);
            int length = is.available();
            byte[] buffer = new byte[length];

            is.read(buffer);
            string = new String(buffer);

            is.close();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return string;
    }

    /**
     * get a jump path from sdcard
     */
    public static String getJump(String key, String path) {
        File file = null;
        FileInputStream is = null;
        String string = null;
        try {
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + "_jumps.txt");

            // A missing jumps file returns null, which is not the same as the text "null" returned
            // further down.
            if (!file.exists()) {
                return string;
            }
            is = new FileInputStream(file);
            int length = is.available();
            byte[] buffer = new byte[length];

            is.read(buffer);
            String content = new String(buffer);
            is.close();

            // path is used as the JSON key exactly as given, with no trimming, so callers must
            // pass the bare file name that putJumpToCache stored.
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // When no entry matches, the last optString result is kept, so a non-empty array
                // without the name returns the text "null" and an empty array returns null.
                string = jsonObject.optString(path, "null");
                if (!string.equals("null")) {
                    break;
                }

            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return string;
    }

    /**
     * get title by key
     */
    public static String getTitle(String key, String path) {
        File file = null;
        FileInputStream is = null;
        String string = null;
        try {
            // Same lookup as getJump, applied to the titles file; a missing file returns null and
            // an unmatched name returns "null".
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + "_titles.txt");

            if (!file.exists()) {
                return string;
            }
            is = new FileInputStream(file);
            int length = is.available();
            byte[] buffer = new byte[length];

            is.read(buffer);
            String content = new String(buffer);
            is.close();

            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                string = jsonObject.optString(path, "null");
                if (!string.equals("null")) {
                    break;
                }

            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return string;
    }

    /**
     * get description by key
     */
    public static String getDescription(String key, String path) {
        File file = null;
        FileInputStream is = null;
        String string = null;
        try {
            // Same lookup as getJump, applied to the descriptions file; path must be the stored
            // bare file name.
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + DESCRIPTION_TEXT);

            if (!file.exists()) {
                return string;
            }

            is = new FileInputStream(file);

            int length = is.available();

            byte[] buffer = new byte[length];

            is.read(buffer);
            String content = new String(buffer);
            is.close();

            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                string = jsonObject.optString(path, "null");
                if (!string.equals("null")) {
                    break;
                }
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return string;
    }

    /**
     * get meta info by path
     */
    public static String getMeta(String key, String path) {
        File file = null;
        FileInputStream is = null;
        String string = null;
        try {
            // Same lookup as getJump, applied to the metas file; parse or read errors are printed
            // and give whatever string was found so far.
            file = new File(Environment.getExternalStorageDirectory()
                    + "/draravioAdFiles/" + key + "/", key + "_metas.txt");

            if (!file.exists()) {
                return string;
            }

            is = new FileInputStream(file);

            int length = is.available();

            byte[] buffer = new byte[length];

            is.read(buffer);
            String content = new String(buffer);
            is.close();

            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                string = jsonObject.optString(path, "null");
                if (!string.equals("null")) {
                    break;
                }
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }
        return string;
    }
}
