/*
 * Holds one channel row as a serializable object: a network channel's display and routing strings,
 * plus local ordering and flag data. Both field-copying constructors take their values from an
 * FSChannelsEntity.Channel. One sets a fresh order and the other keeps the order of an existing
 * entity. The two string setters turn "1"-style flags into booleans. equals compares against
 * another entity by channel_id alone but against a Channel by most copied fields, so one call
 * answers either whether two entities share an id or whether a channel's fields match the local
 * copy.
 */
package com.obrilor.video.db;

import android.text.TextUtils;

import com.obrilor.video.entity.FSChannelsEntity;

import java.io.Serializable;

public class FSDbChannelEntity implements Serializable {
    /**
     * Fixes the serialization stream identifier so Java does not compute one from the class shape;
     * keep it unchanged when fields change if older serialized objects must still load.
     */
    private static final long serialVersionUID = 5282059409848460085L;
    /**
     * The two values the class defines for data_type; the constructors store whatever int they are
     * given without checking it against these.
     */
    public static final int DB_DATA = 0;
    public static final int NET_DATA = 1;

    private int record_id;
    /**
     * order_id is the one field the second constructor takes from the existing entity rather than
     * from the channel.
     */
    private int order_id;
    private int data_type;
    private boolean is_common;
    private boolean is_drag;
    /**
     * Whole seconds from integer division of the millisecond clock: 12,345 ms gives 12, so the
     * sub-second part is dropped; set at construction and changed afterwards only by setCreate_tm.
     */
    private long create_tm = System.currentTimeMillis() / 1000;// 创建时间
    // Channel相关属性
    private String channel_name;
    private String channel_template;
    private String channel_streamplay;
    private String channel_code;
    private String channel_id;
    private String channel_url;
    private String channel_icon1;
    private String channel_icon2;
    private String channel_icon3;
    private String channel_icon4;
    private String nav_id;
    private String htemplate;
    private boolean is_audit;

    public String getNavId() {
        return nav_id;
    }

    public void setNavId(String nav_id) {
        this.nav_id = nav_id;
    }

    public String getHTemplate() {
        return htemplate;
    }

    public void setHTemplate(String htemplate) {
        this.htemplate = htemplate;
    }

    public FSDbChannelEntity() {
    }

    /**
     * Builds an entity from a network channel with a caller-chosen order. When channel is null
     * only order_id and data_type are set; the strings stay null, the three flags stay false, and
     * create_tm still gets the current time.
     */
    public FSDbChannelEntity(int order_id, int data_type, FSChannelsEntity.Channel channel) {

        setOrder_id(order_id);
        setData_type(data_type);
        if (channel != null) {
            setChannel_name(channel.getName());
            setChannel_template(channel.getTemplate());
            setChannel_streamplay(channel.getStreamplay());
            setChannel_code(channel.getCode());
            setChannel_id(channel.getId());
            setChannel_url(channel.getUrl());
            setChannel_icon1(channel.getIcon1());
            setChannel_icon2(channel.getIcon2());
            setChannel_icon3(channel.getIcon3());
            setChannel_icon4(channel.getIcon4());
            setIs_common(channel.getIs_common());
            setIs_drag(channel.getIs_drag());
            setNavId(channel.getNavId());
            setHTemplate(channel.getHTemplate());
            setIs_audit(channel.is_audit());
        }

    }

    /**
     * Rebuilds an entity from a new channel while keeping the order_id of dbEntity, which must be
     * non-null because its order is read before any check. Every other copied field, flags
     * included, comes from channel, so nothing else held in dbEntity carries over.
     */
    public FSDbChannelEntity(FSDbChannelEntity dbEntity, int data_type,
            FSChannelsEntity.Channel channel) {

        setOrder_id(dbEntity.getOrder_id());
        setData_type(data_type);
        if (channel != null) {
            setChannel_name(channel.getName());
            setChannel_template(channel.getTemplate());
            setChannel_streamplay(channel.getStreamplay());
            setChannel_code(channel.getCode());
            setChannel_id(channel.getId());
            setChannel_url(channel.getUrl());
            setChannel_icon1(channel.getIcon1());
            setChannel_icon2(channel.getIcon2());
            setChannel_icon3(channel.getIcon3());
            setChannel_icon4(channel.getIcon4());
            setIs_common(channel.is_common());
            setIs_drag(channel.getIs_drag());
            setNavId(channel.getNavId());
            setHTemplate(channel.getHTemplate());
            setIs_audit(channel.is_audit());
        }

    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public boolean is_common() {
        return is_common;
    }

    public void setIs_common(boolean is_common) {
        this.is_common = is_common;
    }

    /**
     * Parses a string flag: null or empty gives false, and otherwise only the exact string "1"
     * gives true, so "0", "true" or " 1" all give false.
     */
    public void setIs_common(String is_common) {
        if (TextUtils.isEmpty(is_common)) {
            this.is_common = false;
        } else {
            this.is_common = is_common.equals("1");
        }
    }

    public boolean is_drag() {
        return is_drag;
    }

    public void setIs_drag(boolean is_drag) {
        this.is_drag = is_drag;
    }

    /**
     * Same parsing rule as setIs_common(String): only the exact string "1" sets the flag to true.
     */
    public void setIs_drag(String is_drag) {
        if (TextUtils.isEmpty(is_drag)) {
            this.is_drag = false;
        } else {
            this.is_drag = is_drag.equals("1");
        }
    }

    public int getRecord_id() {
        return record_id;
    }

    public void setRecord_id(int record_id) {
        this.record_id = record_id;
    }

    public int getOrder_id() {
        return order_id;
    }

    public void setOrder_id(int order_id) {
        this.order_id = order_id;
    }

    public long getCreate_tm() {
        return create_tm;
    }

    public boolean is_audit() {
        return is_audit;
    }

    public void setIs_audit(boolean is_audit) {
        this.is_audit = is_audit;
    }

    public void setCreate_tm(long create_tm) {
        this.create_tm = create_tm;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public String getChannel_template() {
        return channel_template;
    }

    public String getChannel_streamplay() {
        return channel_streamplay;
    }

    public void setChannel_streamplay(String channel_streamplay) {
        this.channel_streamplay = channel_streamplay;
    }

    public void setChannel_template(String channel_template) {
        this.channel_template = channel_template;
    }

    public String getChannel_code() {
        return channel_code;
    }

    public void setChannel_code(String channel_code) {
        this.channel_code = channel_code;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_url() {
        return channel_url;
    }

    public void setChannel_url(String channel_url) {
        this.channel_url = channel_url;
    }

    public String getChannel_icon1() {
        return channel_icon1;
    }

    public void setChannel_icon1(String channel_icon1) {
        this.channel_icon1 = channel_icon1;
    }

    public String getChannel_icon2() {
        return channel_icon2;
    }

    public void setChannel_icon2(String channel_icon2) {
        this.channel_icon2 = channel_icon2;
    }

    public String getChannel_icon3() {
        return channel_icon3;
    }

    public void setChannel_icon3(String channel_icon3) {
        this.channel_icon3 = channel_icon3;
    }

    public String getChannel_icon4() {
        return channel_icon4;
    }

    public void setChannel_icon4(String channel_icon4) {
        this.channel_icon4 = channel_icon4;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // Between two entities only channel_id decides equality, so entities with different names
        // or icons but the same id are equal.
        if (o instanceof FSDbChannelEntity) {
            return ((FSDbChannelEntity) o).getChannel_id().equals(
                    this.getChannel_id());
        } else if (o instanceof FSChannelsEntity.Channel) {
            // Against a network channel the comparison covers the copied fields rather than the
            // id: the result is true when every compared field matches, and channel_code and
            // channel_id are not compared.
            FSChannelsEntity.Channel entity = (FSChannelsEntity.Channel) o;
            // A channel whose common flag differs between the network side and the local copy is
            // a mismatch.
            if (entity.is_common() != this.is_common) {
                return false;
            }
            // Each Channel getter's result is dereferenced, so every compared string on the
            // Channel side must be non-null; a null on this entity's side just makes that equals
            // call false and the method return false.
            if (!entity.getHTemplate().equals(this.getHTemplate())
                    || !entity.getIcon1().equals(this.getChannel_icon1())
                    || !entity.getIcon2().equals(this.getChannel_icon2())
                    || !entity.getIcon3().equals(this.getChannel_icon3())
                    || !entity.getIcon4().equals(this.getChannel_icon4())
                    || !(entity.is_drag() == this.is_drag)
                    || !entity.getName().equals(this.getChannel_name())
                    || !entity.getNavId().equals(this.getNavId())
                    || !entity.getStreamplay().equals(
                            this.getChannel_streamplay())
                    || !entity.getTemplate().equals(this.getChannel_template())
                    || !entity.getUrl().equals(this.getChannel_url())
                    || !(entity.is_audit() == this.is_audit))
                return false;
        } else {
            return false;
        }
        // Reached only from the Channel branch after every compared field matched.
        return true;
    }

    @Override
    public int hashCode() {
        // Uses channel_id alone, matching the entity-to-entity branch of equals; a null id hashes
        // to 0.
        return channel_id == null ? 0 : channel_id.hashCode();
    }
}
