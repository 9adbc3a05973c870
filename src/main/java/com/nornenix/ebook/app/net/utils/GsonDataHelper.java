/*
 * Converts server JSON (org.json objects) into app beans with Gson. Each public method picks one
 * of two Gson instances and hands off to parse for single objects or list for arrays. Both helpers
 * catch every exception and print it, so a malformed or mismatched payload yields null rather than
 * a throw. Callers must therefore null-check every result.
 */
package com.nornenix.ebook.app.net.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nornenix.ebook.app.ad.AdItem;
import com.nornenix.ebook.app.bean.Book;
import com.nornenix.ebook.app.bean.BookElement;
import com.nornenix.ebook.app.bean.ChapterSource;
import com.nornenix.ebook.app.bean.Classify;
import com.nornenix.ebook.app.bean.DonateOrder;
import com.nornenix.ebook.app.bean.PayCommodity;
import com.nornenix.ebook.app.bean.PayOther;
import com.nornenix.ebook.app.bean.WebSite;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Turns the server's JSON into beans; every method gives null when the JSON doesn't fit.
 * Book and book-list (BookElement) objects use capitalised keys ("Name", "CName", "ListId" for the
 * fields name, cName, listId); the other beans use their field names as keys.
 */
public class GsonDataHelper {
    /**
     * UPPER_CAMEL_CASE capitalises the first letter of each Java field name to form its key, so
     * field cName is read from "CName" and listId from "ListId".
     */
    private static final Gson CAPITALISED = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    private static final Gson PLAIN = new Gson();

    /** The book object is the response's "data", or the response itself when it has none. */
    public static Book formBook(JSONObject json) {
        // optJSONObject gives null both when "data" is absent and when it is not an object. For
        // example, {"data":{"Name":"A"}} and {"Name":"A"} both yield a Book named "A".
        JSONObject data = json.optJSONObject("data");
        return parse(CAPITALISED, String.valueOf(data != null ? data : json), Book.class);
    }

    public static List<Book> formClassListToBook(JSONArray array) {
        return list(CAPITALISED, array, Book.class);
    }

    public static List<BookElement> formClassListToBookElement(JSONArray array) {
        return list(CAPITALISED, array, BookElement.class);
    }

    /** The categories are the response's "data" array. */
    public static List<Classify> formListToClassify(JSONObject json) {
        // A response without a "data" array gives null, not an empty list, because list returns
        // early on a null array.
        return list(PLAIN, json.optJSONArray("data"), Classify.class);
    }

    public static List<ChapterSource> forChapterSource(JSONArray array) {
        return list(PLAIN, array, ChapterSource.class);
    }

    public static List<PayOther> formClassListPayOther(JSONArray array) {
        return list(PLAIN, array, PayOther.class);
    }

    /** The product ids in the list are complete; packageName is not needed to read them. */
    public static List<PayCommodity> formClassListToPayCommodity(String packageName, JSONArray array) {
        return list(PLAIN, array, PayCommodity.class);
    }

    public static List<WebSite> formClassListWebSite(JSONArray array) {
        return list(PLAIN, array, WebSite.class);
    }

    /** The order is the response's "data", or the response itself when it has none. */
    public static DonateOrder formDonateOrder(JSONObject json) {
        JSONObject data = json.optJSONObject("data");
        return parse(PLAIN, String.valueOf(data != null ? data : json), DonateOrder.class);
    }

    /** The banners ({"type","target","image"}) are the response's "data" array. */
    public static List<AdItem> formStoreBanners(JSONObject json) {
        return list(PLAIN, json.optJSONArray("data"), AdItem.class);
    }

    /**
     * Gson cannot take a JSONObject directly, so the object is serialised to a string first and
     * re-read here. Any parse or type error is swallowed into null.
     */
    private static <T> T parse(Gson gson, String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(Gson gson, JSONArray array, Class<T> type) {
        // The null check lets the "data" readers above pass optJSONArray results straight through.
        if (array == null) return null;
        try {
            // getParameterized builds the runtime type List<type>, so Gson creates elements of the
            // requested bean class rather than generic maps. The unchecked cast is sound because
            // that type is exactly what Gson was asked to build.
            return (List<T>) gson.fromJson(array.toString(), TypeToken.getParameterized(List.class, type).getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
