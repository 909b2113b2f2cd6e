package com.cardinalblue.android.piccollage.model.gson;

/**
 * The old tag (is_reply, giphy_id) under the collage model package, so a scrap can hold a list of
 * them.
 */
public class TagModel extends lab.prada.collage.model.TagModel {

    /**
     * Sets only isReply; giphyId keeps its default.
     */
    public static TagModel newReplyTag(boolean isReply) {
        TagModel tag = new TagModel();
        tag.isReply = isReply;
        return tag;
    }
}
