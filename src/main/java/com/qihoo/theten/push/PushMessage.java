/*
 * Gson target for a raw push payload: the JSON keys topic_id and regards fill topicID and title,
 * and type selects home or detail handling.
 */
package com.qihoo.theten.push;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PushMessage implements Serializable
{

    public static final int TYPE_HOME = 1;
    public static final int TYPE_DETAIL = 2;

    public int type;
    @SerializedName("topic_id")
    public String topicID;
    public String editor;
    @SerializedName("regards")
    public String title;
}
