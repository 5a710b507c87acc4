/*
 * Holds one row definition for the personal settings screen: a title resource id, the preference
 * key its value is stored under, which widget kind to show, and an array resource id. The
 * three-argument constructor leaves the key null, for rows that store no preference. All fields
 * are set only in the constructors and exposed through getters.
 */
package com.obrilor.video.pad.domain;

import com.obrilor.video.config.FSPreference;
import com.obrilor.video.pad.fragment.PersonalSettingFragment;

public class PersonalSettingItem
{
    private int text;// 标题名称

    private FSPreference.PrefID spKey;// 需要存储的key

    private PersonalSettingFragment.ShowWhichWidget showWhich;

    /**
     * Receives the constructor's resId argument, so the name and parameter differ but hold the
     * same value.
     */
    private int arrayId;

    /**
     * title 名称 spKey 需要存储的key showWhich 类型
     */
    public PersonalSettingItem(int text, FSPreference.PrefID spKey, PersonalSettingFragment.ShowWhichWidget showWhich, int resId)
    {
        super();
        this.text = text;
        this.spKey = spKey;
        this.showWhich = showWhich;
        this.arrayId = resId;
    }

    /**
     * spKey stays null with this constructor, so callers must check getSpKey before using it as a
     * preference key.
     */
    public PersonalSettingItem(int text, PersonalSettingFragment.ShowWhichWidget showWhich, int resId)
    {
        super();
        this.text = text;
        this.showWhich = showWhich;
        this.arrayId = resId;
    }

    public int getArrayId()
    {
        return arrayId;
    }

    public FSPreference.PrefID getSpKey()
    {
        return spKey;
    }

    public PersonalSettingFragment.ShowWhichWidget getShowWhichWidget()
    {
        return showWhich;
    }

    public int getText()
    {
        return text;
    }

}
