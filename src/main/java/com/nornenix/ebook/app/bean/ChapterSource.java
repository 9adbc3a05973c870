/*
 * Alternative site for a chapter, holding the page url, the site name, and a regex rule with its
 * replacement string.
 */
package com.nornenix.ebook.app.bean;

/** Another site serving a chapter; regRule/replacement cut the text out of the page at url. */
public class ChapterSource {

    private String url;
    /**
     * regRule and replacement have getters only, so they arrive through reflection-based mapping;
     * url and webName can also be set in code.
     */
    private String regRule;
    private String replacement;
    private String webName;

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getRegRule() { return regRule; }
    public String getReplacement() { return replacement; }
    public String getWebName() { return webName; }
    public void setWebName(String webName) { this.webName = webName; }
}
