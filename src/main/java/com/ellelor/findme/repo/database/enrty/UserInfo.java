/*
 * Holds the full profile of a user, stored as rows of the Room table user keyed by userId and
 * carried whole through Java serialization. Fields marked @Ignore, such as the income, company and
 * university ids, the token and the authorization string, live only in memory. They are not
 * columns, so an object read back from the database has them at 0, null or false. Several stored
 * fields sit beside ignored twins, for example company beside companyId and interestList beside
 * interest. The boolean helpers at the end work out gender and VIP status from the stored gender
 * and vipType values.
 */
package com.ellelor.findme.repo.database.enrty;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

import com.ellelor.findme.model.RelatedInfo;

import java.io.Serializable;
import java.util.List;

@Entity(tableName = "user")
public class UserInfo implements Serializable {

    @ColumnInfo(name = "account")
    private String account;
    @ColumnInfo(name = "address")
    private String address;
    @ColumnInfo(name = "age")
    private int age;
    @ColumnInfo(name = "annualIncome")
    private String annualIncome;
    /**
     * Not a column, since only the annualIncome text is stored, so this id is lost on a database
     * round trip: set to 5, it reads back as 0.
     */
    @Ignore
    private int annualIncomeId;
    @ColumnInfo(name = "auth")
    private String auth;
    @ColumnInfo(name = "authProgress")
    private int authProgress;
    /**
     * Not stored in the table, but still part of the object's Java serialization, because only
     * transient would leave it out.
     */
    @Ignore
    private String authorization;
    @ColumnInfo(name = "avatar")
    private String avatar;
    @ColumnInfo(name = "birthday")
    private String birthday;
    /**
     * Room can store this List column only through a TypeConverter for this list type. Java
     * serialization of the object also writes these lists, so their contents must be serializable.
     */
    @ColumnInfo(name = "characterList")
    private List<RelatedInfo> characterList;
    /**
     * Ignored by Room, so of characters and characterList only characterList is kept in the
     * database.
     */
    @Ignore
    private String characters;
    @ColumnInfo(name = "city")
    private String city;
    @ColumnInfo(name = "company")
    private String company;
    @Ignore
    private int companyId;
    @ColumnInfo(name = "constellation")
    private String constellation;
    @ColumnInfo(name = "date")
    private String date;
    @ColumnInfo(name = "dateList")
    private List<RelatedInfo> dateList;
    @ColumnInfo(name = "education")
    private String education;
    @ColumnInfo(name = "gender")
    private String gender;
    /**
     * Stored as a plain int, so an unset height is 0 rather than null, and readers cannot tell it
     * apart from a real 0.
     */
    @ColumnInfo(name = "height")
    private int height;
    @Ignore
    private String hobby;
    /**
     * Unlike characterList and interestList, this list is not stored at all, so both hobby and
     * hobbyList come back null after a read from the database.
     */
    @Ignore
    private List<RelatedInfo> hobbyList;
    @ColumnInfo(name = "hometown")
    private String hometown;
    @ColumnInfo(name = "industry")
    private String industry;
    @ColumnInfo(name = "infoProgress")
    private int infoProgress;
    /**
     * Ignored by Room, so of interest and interestList only interestList is a column.
     */
    @Ignore
    private String interest;
    @ColumnInfo(name = "interestList")
    private List<RelatedInfo> interestList;
    @ColumnInfo(name = "nickname")
    private String nickname;
    @ColumnInfo(name = "phone")
    private String phone;
    /**
     * Not a column, so a row read from the table starts with false here until setSameCityFlag is
     * called.
     */
    @Ignore
    private boolean sameCityFlag;
    @ColumnInfo(name = "title")
    private String title;
    /**
     * Ignored by Room, so the token is never written to the table and reads back null.
     */
    @Ignore
    private String token;
    @ColumnInfo(name = "university")
    private String university;
    /**
     * Ignored like companyId and annualIncomeId; only the university text is a column.
     */
    @Ignore
    private int universityId;
    @ColumnInfo(name = "userCode")
    private String userCode;
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "userId")
    private String userId;
    @ColumnInfo(name = "userSign")
    private String userSign;
    @ColumnInfo(name = "video_auth")
    private int videoAuth;
    /**
     * Ignored by Room; isVip reads the stored vipType, not this value.
     */
    @Ignore
    private String vipLoseTime;
    @ColumnInfo(name = "vipType")
    private int vipType;
    @ColumnInfo(name = "vocation")
    private String vocation;
    @ColumnInfo(name = "weight")
    private int weight;

    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public int getAge() {
        return age;
    }

    public String getAnnualIncome() {
        return annualIncome;
    }

    public int getAnnualIncomeId() {
        return annualIncomeId;
    }

    public String getAuth() {
        return auth;
    }

    public int getAuthProgress() {
        return authProgress;
    }

    public String getAuthorization() {
        return authorization;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirthday() {
        return birthday;
    }

    /**
     * Returns the held list itself, so changes made through it alter this object's state.
     */
    public List<RelatedInfo> getCharacterList() {
        return characterList;
    }

    public String getCharacters() {
        return characters;
    }

    public String getCity() {
        return city;
    }

    public String getCompany() {
        return company;
    }

    public int getCompanyId() {
        return companyId;
    }

    public String getConstellation() {
        return constellation;
    }

    public String getDate() {
        return date;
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

    public int getHeight() {
        return height;
    }

    public String getHobby() {
        return hobby;
    }

    public List<RelatedInfo> getHobbyList() {
        return hobbyList;
    }

    public String getHometown() {
        return hometown;
    }

    public String getIndustry() {
        return industry;
    }

    public int getInfoProgress() {
        return infoProgress;
    }

    public String getInterest() {
        return interest;
    }

    public List<RelatedInfo> getInterestList() {
        return interestList;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    public String getUniversity() {
        return university;
    }

    public int getUniversityId() {
        return universityId;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserSign() {
        return userSign;
    }

    public int getVideoAuth() {
        return videoAuth;
    }

    public String getVipLoseTime() {
        return vipLoseTime;
    }

    public int getVipType() {
        return vipType;
    }

    public String getVocation() {
        return vocation;
    }

    public int getWeight() {
        return weight;
    }

    /**
     * True only for the exact string F, so when gender is null or any other value, both isFmale
     * and isMale return false.
     */
    public boolean isFmale() {
        return "F".equals(gender);
    }

    /**
     * Mirrors isFmale with M; neither helper trims or ignores case, so m gives false.
     */
    public boolean isMale() {
        return "M".equals(gender);
    }

    public boolean isSameCityFlag() {
        return sameCityFlag;
    }

    /**
     * Any positive vipType counts as VIP while 0 and negative values do not, so vipType 2 gives
     * true and 0 gives false.
     */
    public boolean isVip() {
        return vipType > 0;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setAnnualIncome(String annualIncome) {
        this.annualIncome = annualIncome;
    }

    public void setAnnualIncomeId(int annualIncomeId) {
        this.annualIncomeId = annualIncomeId;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public void setAuthProgress(int authProgress) {
        this.authProgress = authProgress;
    }

    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setCharacterList(List<RelatedInfo> characterList) {
        this.characterList = characterList;
    }

    public void setCharacters(String characters) {
        this.characters = characters;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setCompanyId(int companyId) {
        this.companyId = companyId;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public void setDate(String date) {
        this.date = date;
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

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public void setHobbyList(List<RelatedInfo> hobbyList) {
        this.hobbyList = hobbyList;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setInfoProgress(int infoProgress) {
        this.infoProgress = infoProgress;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public void setInterestList(List<RelatedInfo> interestList) {
        this.interestList = interestList;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSameCityFlag(boolean sameCityFlag) {
        this.sameCityFlag = sameCityFlag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUniversity(String university) {
        this.university = university;
    }

    public void setUniversityId(int universityId) {
        this.universityId = universityId;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    /**
     * Room declares the key column NOT NULL, so the id must be set to a non-null value before the
     * object is inserted.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public void setVideoAuth(int videoAuth) {
        this.videoAuth = videoAuth;
    }

    public void setVipLoseTime(String vipLoseTime) {
        this.vipLoseTime = vipLoseTime;
    }

    public void setVipType(int vipType) {
        this.vipType = vipType;
    }

    public void setVocation(String vocation) {
        this.vocation = vocation;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }
}
