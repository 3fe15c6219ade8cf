/*
 * Stores one match candidate's profile as a row of the Room table match_item, keyed by the user
 * id. Room builds objects through the no-argument constructor and the setters, while the
 * one-argument constructor serves code that only knows the id. Identity for equals and hashCode
 * rests on the id alone, so two objects with the same id but different profile data count as the
 * same match, for example in a set or a list lookup. The list fields and the embedded friend
 * object are all flattened into this single row.
 */
package com.ellelor.findme.repo.database.enrty;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Embedded;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ellelor.findme.model.RelatedInfo;
import com.ellelor.findme.model.SameFriend;

import java.util.List;

@Entity(tableName = "match_item")
public class MatchItem {
    @ColumnInfo(name = "age")
    private int age;
    @ColumnInfo(name = "authList")
    private String auth;
    /**
     * Room spreads the fields of SameFriend over extra columns of this table, each name prefixed
     * with FD_, and if all those columns read back null the field is left null.
     */
    @Embedded(prefix = "FD_")
    private SameFriend sameFriend;
    @ColumnInfo(name = "gender")
    private String gender;
    /**
     * Room can only store a List column through a TypeConverter for that list type.
     */
    @ColumnInfo(name = "characterList")
    private List<RelatedInfo> characterList;
    @ColumnInfo(name = "dateList")
    private List<RelatedInfo> dateList;
    @ColumnInfo(name = "interestList")
    private List<RelatedInfo> interestList;
    @ColumnInfo(name = "user_id")
    @PrimaryKey
    @NonNull
    private String userId = "";
    @ColumnInfo(name = "nickname")
    private String nickname;
    @ColumnInfo(name = "vip_type")
    private int vipType;
    @ColumnInfo(name = "video_auth")
    private int videoAuth;
    @ColumnInfo(name = "userSign")
    private String userSign;
    @ColumnInfo(name = "albumList")
    private List<String> albumList;

    @ColumnInfo(name = "companyAbbr")
    private String companyAbbr;
    @ColumnInfo(name = "title")
    private String title;
    @ColumnInfo(name = "education")
    private String education;
    @ColumnInfo(name = "universityAbbr")
    private String universityAbbr;
    @ColumnInfo(name = "vocation")
    private String vocation;
    @ColumnInfo(name = "industry")
    private String industry;

    /**
     * Room uses this constructor when reading rows, then fills the private fields through the
     * setters.
     */
    public MatchItem() {

    }

    @Ignore
    public MatchItem(@NonNull String userId) {
        this.userId = userId;
    }

    /**
     * Compares only userId, and TextUtils.equals treats two nulls as equal. Any argument that is
     * not a MatchItem, including null, returns false, while a subclass instance with the same id
     * counts as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof MatchItem)) {
            return false;
        } else {
            MatchItem target = (MatchItem) obj;
            return TextUtils.equals(this.userId, target.userId);
        }
    }

    /**
     * Kept in step with equals by hashing the same id; a null id hashes to 0, which matches equals
     * treating two null ids as equal.
     */
    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    public int getAge() {
        return age;
    }

    public List<String> getAlbumList() {
        return albumList;
    }

    public String getAuth() {
        return auth;
    }

    public List<RelatedInfo> getCharacterList() {
        return characterList;
    }

    public String getCompanyAbbr() {
        return companyAbbr;
    }

    public List<RelatedInfo> getDateList() {
        return dateList;
    }

    public String getEducation() {
        return education;
    }

    public String getGender() {
        return gender;
    }

    public String getIndustry() {
        return industry;
    }

    public List<RelatedInfo> getInterestList() {
        return interestList;
    }

    public String getNickname() {
        return nickname;
    }

    public SameFriend getSameFriend() {
        return sameFriend;
    }

    public String getTitle() {
        return title;
    }

    public String getUniversityAbbr() {
        return universityAbbr;
    }

    @NonNull
    public String getUserId() {
        return userId;
    }

    public String getUserSign() {
        return userSign;
    }

    public int getVideoAuth() {
        return videoAuth;
    }

    public int getVipType() {
        return vipType;
    }

    public String getVocation() {
        return vocation;
    }

    /**
     * Only the exact string M counts, so null, a lower case m or any other value gives false.
     */
    public boolean isMale() {
        return "M".equals(gender);
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAlbumList(List<String> albumList) {
        this.albumList = albumList;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setCharacterList(List<RelatedInfo> characterList) {
        this.characterList = characterList;
    }

    public void setCompanyAbbr(String companyAbbr) {
        this.companyAbbr = companyAbbr;
    }

    public void setDateList(List<RelatedInfo> dateList) {
        this.dateList = dateList;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setInterestList(List<RelatedInfo> interestList) {
        this.interestList = interestList;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSameFriend(SameFriend sameFriend) {
        this.sameFriend = sameFriend;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUniversityAbbr(String universityAbbr) {
        this.universityAbbr = universityAbbr;
    }

    public void setUserId(@NonNull String userId) {
        this.userId = userId;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public void setVideoAuth(int videoAuth) {
        this.videoAuth = videoAuth;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setVocation(String vocation) {
        this.vocation = vocation;
    }
}
