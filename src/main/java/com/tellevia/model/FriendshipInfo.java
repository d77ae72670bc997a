/*
 * Process-wide singleton, created eagerly when the class loads, that answers friend checks with a
 * hash-set lookup of the identifier.
 */
package com.tellevia.model;

import java.util.HashSet;
import java.util.Set;

/**
 * 好友关系缓存
 */
public class FriendshipInfo {

    private static final FriendshipInfo instance = new FriendshipInfo();

    private final Set<String> friends = new HashSet<>();

    public static FriendshipInfo getInstance() {
        return instance;
    }

    public boolean isFriend(String identify) {
        return friends.contains(identify);
    }
}
