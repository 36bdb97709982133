package com.selterex.association;

public class GroupChatEducationIBC extends GroupChatEducation {
}
