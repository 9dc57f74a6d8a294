// Stand-in for the Facebook SDK: common type of the share contents (written from Share.java's calls; no real source recalled).
package com.facebook.share.model;

public abstract class ShareContent {
}
