// Stand-in for the com.ellelor.social library's ShareContent: what is handed to a share.
package com.ellelor.social.content;

public abstract class ShareContent {
}
