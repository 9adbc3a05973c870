/*
 * LitePal row for the account, holding name, pwd and email strings with plain getters and setters
 * and no checks.
 */
package com.nornenix.ebook.app.bean;

import org.litepal.crud.DataSupport;

/** The logged-in user (table User, keyed by name). */
public class User extends DataSupport {

    private String name;
    private String pwd;
    private String email;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPwd() { return pwd; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
}
