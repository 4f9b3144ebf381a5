/*
 * Stand-in for User of the Smooch SDK (no registry here serves it): the logged-in user, with the
 * server's userId, the app's externalId, first name and email. The stand-in Smooch keeps each
 * user's conversations here, apart from other users'.
 */
package io.smooch.core;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class User {
    private final String userId = UUID.randomUUID().toString();
    private final String externalId;
    private String firstName;
    private String email;
    final List<Conversation> conversations = new ArrayList<>();

    User(String externalId) {
        this.externalId = externalId;
    }

    /** The logged-in user, or null when none is. */
    public static User getCurrentUser() { return Smooch.currentUser; }

    public String getUserId() { return userId; }
    public String getExternalId() { return externalId; }
    public String getFirstName() { return firstName; }
    public String getEmail() { return email; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public void setEmail(String email) { this.email = email; }
}
