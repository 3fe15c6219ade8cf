/*
 * Converts string lists and RelatedInfo lists to and from JSON text with fastjson, so that each
 * list fits in one text column. Every method maps null to null in both directions.
 */
package com.ellelor.findme.repo.database.converter;

import android.arch.persistence.room.TypeConverter;

import com.alibaba.fastjson.JSON;
import com.ellelor.findme.model.RelatedInfo;

import java.util.List;

/**
 * Json类型转换
 */
public class JsonConverters {
    @TypeConverter
    public static String stringListToJson(List<String> list) {
        return list == null ? null : JSON.toJSONString(list);
    }

    @TypeConverter
    public static List<String> jsonToStringList(String json) {
        // String.class gives parseArray the element type, because a List<String> carries no
        // element type at runtime.
        return json == null ? null : JSON.parseArray(json, String.class);
    }

    @TypeConverter
    public static String relatedInfoListToJson(List<RelatedInfo> list) {
        return list == null ? null : JSON.toJSONString(list);
    }

    @TypeConverter
    public static List<RelatedInfo> jsonToRelatedInfoList(String json) {
        return json == null ? null : JSON.parseArray(json, RelatedInfo.class);
    }
}
