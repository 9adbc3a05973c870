/*
 * Serializable catalogue entry that links chapters into a chain of string ids. It also holds the
 * chapter url, book id, volume name, list position, and flags for volume headers and saved
 * content. AdDataCleaner.parseLocalBook builds these with oid equal to the index, pid one less
 * ("-1" first) and nid one more.
 */
package com.nornenix.ebook.app.bean;

import java.io.Serializable;

/**
 * A catalogue entry: oid is the chapter id, nid the next chapter id ("-1" on the last chapter),
 * pid the previous one; a group row is a volume header whose name is the volume title.
 */
public class ChapterBean implements Serializable {

    private String oid;
    private String nid;
    private String pid;
    private String name;
    private String url;
    private String novelId;
    /**
     * rollName and group have no setters, so only reflection-based mapping or Java deserialization
     * can set them; an instance built in code keeps null and false.
     */
    private String rollName;
    private int position;
    private boolean group;
    /**
     * parseLocalBook sets this to true right after writing the chapter's text file.
     */
    private boolean hasContent;

    public String getOid() { return oid; }
    public void setOid(String oid) { this.oid = oid; }
    public String getNid() { return nid; }
    public void setNid(String nid) { this.nid = nid; }
    public String getPid() { return pid; }
    public void setPid(String pid) { this.pid = pid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getNovelId() { return novelId; }
    public void setNovelId(String novelId) { this.novelId = novelId; }
    public String getRollName() { return rollName; }
    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }
    public boolean isGroup() { return group; }
    public boolean isHasContent() { return hasContent; }
    public void setHasContent(boolean hasContent) { this.hasContent = hasContent; }
}
