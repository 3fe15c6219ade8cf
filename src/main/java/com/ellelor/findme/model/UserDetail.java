/*
 * Serializable profile of one user: avatar, album urls, age, gender, constellation, city,
 * hometown, height, weight, education, nickname, id and signature. It also holds ints for dynamic,
 * pair status and vip type, and lists of AchieveEntry and RelatedInfo entries. Every field is
 * filled through setters and starts null or 0.
 */
package com.ellelor.findme.model;

import java.io.Serializable;
import java.util.List;

public class UserDetail implements Serializable {

    /**
     * Java serialization writes each list and its elements, so AchieveEntry and RelatedInfo must
     * be serializable too, or writing the object throws NotSerializableException.
     */
    private List<AchieveEntry> achieveEntityList;
    private String avatar;
    /**
     * No list is created here; each list getter returns null until its setter runs, and after that
     * it returns the stored list itself, so edits through it change this object.
     */
    private List<String> albumList;
    private int age;
    private String gender;
    private String constellation;
    private String city;
    private String hometown;
    private int dynamic;
    private int pairStatus;
    private int vipType;
    /**
     * Plain ints with no unit or range stated in this class; 0 is also the unset value, so a
     * caller cannot tell "not given" from zero.
     */
    private int height;
    private int weight;
    private String education;
    private String nickname;
    private String userId;
    private String userSign;
    /**
     * The three RelatedInfo lists share one element type but are held and set separately.
     */
    private List<RelatedInfo> characterList;
    private List<RelatedInfo> dateList;
    private List<RelatedInfo> interestList;

    public List<AchieveEntry> getAchieveEntityList() {
        return achieveEntityList;
    }

    public int getAge() {
        return age;
    }

    public List<String> getAlbumList() {
        return albumList;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<RelatedInfo> getCharacterList() {
        return characterList;
    }

    public String getCity() {
        return city;
    }

    public String getConstellation() {
        return constellation;
    }

    public List<RelatedInfo> getDateList() {
        return dateList;
    }

    public int getDynamic() {
        return dynamic;
    }

    public String getEducation() {
        return education;
    }

    public String getGender() {
        return gender;
    }

    public int getHeight() {
        return height;
    }

    public String getHometown() {
        return hometown;
    }

    public List<RelatedInfo> getInterestList() {
        return interestList;
    }

    public String getNickname() {
        return nickname;
    }

    public int getPairStatus() {
        return pairStatus;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserSign() {
        return userSign;
    }

    public int getVipType() {
        return vipType;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * Case-sensitive match against the string "M": "m", null or any other value gives false, so a
     * missing gender counts as not male.
     */
    public boolean isMale() {
        return "M".equals(gender);
    }

    public void setAchieveEntityList(List<AchieveEntry> achieveEntityList) {
        this.achieveEntityList = achieveEntityList;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAlbumList(List<String> albumList) {
        this.albumList = albumList;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCharacterList(List<RelatedInfo> characterList) {
        this.characterList = characterList;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public void setDateList(List<RelatedInfo> dateList) {
        this.dateList = dateList;
    }

    public void setDynamic(int dynamic) {
        this.dynamic = dynamic;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    /**
     * Stores any string; isMale is the only method here that reads it.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setInterestList(List<RelatedInfo> interestList) {
        this.interestList = interestList;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPairStatus(int pairStatus) {
        this.pairStatus = pairStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
