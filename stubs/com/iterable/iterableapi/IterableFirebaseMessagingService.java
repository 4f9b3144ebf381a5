package com.iterable.iterableapi;

import com.google.firebase.messaging.FirebaseMessagingService;

// SKELETON
public class IterableFirebaseMessagingService extends FirebaseMessagingService {
}
