/*
 * Static helpers around one shared Gson and org.json parsing. Each helper catches parse errors,
 * prints the stack trace and returns a fallback: null, or 0 from getIntValue.
 */
package com.draravio.ad.adsdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonUtils {
    /**
     * Created once with default settings, so every call uses Gson's defaults, such as leaving null
     * fields out of the output.
     */
    private static Gson gson = new Gson();

    // 为了使这个类不能被实例化
    private JsonUtils() {

    }

    /**
     * 作用：将obj对象转成json
     */
    public static String toJson(Object obj) {
        String json = null;
        // A null object is written as the JSON literal "null" through JsonNull.
        if (obj == null) {
            json = gson.toJson(JsonNull.INSTANCE);
        } else {
            try {
                json = gson.toJson(obj);
            } catch (JsonParseException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * 作用：把json转成obj对象
     *
     * @param json  key-value键值对组成的json
     * @param clazz 转换的进行实体
     * @return obj对象
     */
    public static <T> Object fromJson(String json, Class<T> clazz) {
        Object obj = null;
        try {
            // Returns null when the text is not valid JSON for the class; callers cast the Object
            // result to T themselves.
            obj = gson.fromJson(json, (Type) clazz);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 作用：把json转成obj对象
     *
     * @param json 键值对组成的json
     * @param type 转换的进行实体
     * @return obj对象
     */
    public static Object fromJson(String json, Type type) {
        Object obj = null;
        try {
            // Taking a Type lets generic targets keep their element type, for example a
            // TypeToken's getType() for a list of beans.
            obj = gson.fromJson(json, type);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 作用： 解析Json数据返回键值 例子： 获取{"token":"abc","other":123}中的token的值
     *
     * @param json  key-value键值对组成的json
     * @param value 要获取的key值
     */
    public static String getValue(String json, String value) {
        String tempValue = null;
        JSONObject object;
        try {
            object = new JSONObject(json);
            // A missing key makes getString throw, and the exception is caught, so null means
            // either bad JSON or no such key.
            tempValue = object.getString(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempValue;
    }

    /**
     * Returns the whole parsed JSONObject, or null when the text is not a JSON object.
     */
    public static JSONObject getArray(String json) {
        JSONObject tempValue = null;
        JSONObject object;
        try {
            object = new JSONObject(json);
            tempValue = object;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempValue;
    }

    /**
     * 作用： 解析Json数据返回键值 例子： 获取{"list":""} 的list的值
     *
     * @param json key-value键值对组成的json
     */
    public static String getListValue(String json) {
        String tempValue = null;
        JSONObject object;
        try {
            object = new JSONObject(json);
            // Reads the fixed key "list" and returns null on a missing key or bad JSON.
            tempValue = object.getString("list");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempValue;
    }


    public static Double getDoubleValue(String json, String obj_value) {
        Double tempValue = null;
        JSONObject object;
        try {
            object = new JSONObject(json);
            // Returns a boxed Double so that a failure shows as null.
            tempValue = object.getDouble(obj_value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempValue;
    }

    public static int getIntValue(String json, String obj_value) {
        // Starts at 0 and keeps it on any failure, so a parse error or missing key reads the same
        // as a real value of 0.
        int tempValue = 0;
        JSONObject object;
        try {
            object = new JSONObject(json);
            tempValue = object.getInt(obj_value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tempValue;
    }
}
