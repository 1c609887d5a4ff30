package cn.norrozo.rrt.utils;

public class CustomEnums {

    /**
     * A phone contact's state: already a friend, a user who can be added, or someone to invite.
     */
    public enum PhoneContactState {
        ADDED, ADD, INVITE
    }
}
