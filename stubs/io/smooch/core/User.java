package io.smooch.core;

// SKELETON
public class User {
    public static User getCurrentUser() { return null; }
    public String getUserId() { return null; }
    public String getExternalId() { return null; }
    public String getFirstName() { return null; }
    public String getEmail() { return null; }
    public void setFirstName(String firstName) { }
    public void setEmail(String email) { }
}
