/*
 * Declares an empty final class with no members.
 */
package com.talravia.jtchat.activity;

public final class MemberDetailActivity {

}
