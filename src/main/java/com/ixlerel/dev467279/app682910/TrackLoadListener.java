/*
 * Passes MetadataLoader results for one AudioItem to the owner: loaded metadata goes to
 * owner.showTrackInfo with the item, and errors are otherwise dropped.
 */
package com.ixlerel.dev467279.app682910;

final class TrackLoadListener implements MetadataLoader.LoadListener 
{   
    final Audioplayer_1607201096_aa32bfc34f owner;
    final AudioItem item;
    
    TrackLoadListener(
        Audioplayer_1607201096_aa32bfc34f audioplayer_1607201096_aa32bfc34f,
        AudioItem audioitem)
    {
        owner = audioplayer_1607201096_aa32bfc34f;
        item = audioitem;
    }
    
    @Override
    public final void onLoaded(StreamMetadata streammetadata) {
        owner.showTrackInfo(item, streammetadata);
    }

    @Override
    public final void onError(String html, int code) {
        // Only codes -3 and -1 store the html in lastBadHtml; any other code leaves the earlier
        // value in place.
        if (code == -3 || code == -1) {
            owner.lastBadHtml = html;
        }
    }
}
