package com.ellelor.findme.model;

import java.util.List;

/**
 * The user's auth progress (percent), the state of each auth type and what was verified.
 */
public class AuthStatus {

    private int authProgress;
    private List<StatusItem> authStatusList;
    private String university;
    private String education;
    private String company;
    private String title;

    public int getAuthProgress() {
        return authProgress;
    }

    public List<StatusItem> getAuthStatusList() {
        return authStatusList;
    }

    public String getUniversity() {
        return university;
    }

    public String getEducation() {
        return education;
    }

    public String getCompany() {
        return company;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Type 1 video, 2 school, 3 company. Status 0 not started, 1 in review, 2 passed, -1 failed.
     */
    public static class StatusItem {

        private int type;
        private int status;

        public int getType() {
            return type;
        }

        public int getStatus() {
            return status;
        }
    }
}
