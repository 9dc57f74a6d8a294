// Stand-in for the Facebook SDK: common type of the share contents.
package com.facebook.share.model;

public abstract class ShareContent {
}
