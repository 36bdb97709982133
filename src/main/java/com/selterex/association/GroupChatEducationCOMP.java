/*
 * Sets GroupChatEducation's expert group to mid "5" and node compchats.
 */
package com.selterex.association;

public class GroupChatEducationCOMP extends GroupChatEducation {
    public GroupChatEducationCOMP() {
        mid = "5";
        chatss = "compchats";
    }
}
