// Stand-in for the Umeng feedback SDK's UserInfo (no registry serves this API).
package com.umeng.fb.model;

import java.util.Map;

/**
 * The user's contact, sent along with the feedback.
 */
public class UserInfo {

    private Map<String, String> contact;

    public Map<String, String> getContact() {
        return contact;
    }

    public void setContact(Map<String, String> contact) {
        this.contact = contact;
    }
}
