/* Stand-in for the Fyber Marketplace SDK: a video's listener. */
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {

    void onCompleted();

    void onProgress(int position, int total);

    void onPlayerError();
}
