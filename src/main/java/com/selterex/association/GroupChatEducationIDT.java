package com.selterex.association;

public class GroupChatEducationIDT extends GroupChatEducation {
}
