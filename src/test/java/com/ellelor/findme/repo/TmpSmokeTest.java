package com.ellelor.findme.repo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ellelor.findme.model.*;
import com.ellelor.findme.repo.api.*;
import com.ellelor.findme.repo.database.enrty.*;
import com.ellelor.findme.repo.multipart.*;
import com.ellelor.findme.server.FindMeServer;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TmpSmokeTest {
    @Test
    public void smoke() throws Exception {
        UserApi u = ServerApis.service(UserApi.class);
        String a = ServerApis.register("15000000001");
        String b = ServerApis.register("15000000002");
        Map<String, String> p = new HashMap<>();
        p.put("userId", a); p.put("nickname", "甲"); p.put("gender", "M"); p.put("birthday", "1995-05-01"); p.put("hobby", "x"); p.put("characters", "801,802");
        Result<UserInfo> r = u.updateUserInfo(p).blockingFirst();
        System.out.println("upd " + r.state() + " " + r.data().getNickname() + " age " + r.data().getAge() + " " + r.data().getConstellation() + " chars " + r.data().getCharacterList().size());
        p.put("userId", b); p.put("nickname", "乙"); p.put("gender", "F");
        u.updateUserInfo(p).blockingFirst();
        File f = File.createTempFile("pic", ".jpg"); Files.write(f.toPath(), new byte[]{1,2,3,4,5});
        Result<PhotoAlbum> av = u.uploadAvatar(new TextRequestBody(a), new FileProgressRequestBody("avatar", f).getPart()).blockingFirst();
        System.out.println("avatar " + av.state() + " " + av.message() + " " + (av.data() == null ? null : av.data().getUrl()));
        okhttp3.Response resp = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(av.data().getUrl()).build()).execute();
        System.out.println("file bytes " + resp.body().bytes().length);
        Map<String, RequestBody> m = new LinkedHashMap<>();
        m.put("userId", new TextRequestBody(a));
        m.put("content", new TextRequestBody("你好 世界"));
        m.put("theme", new TextRequestBody("美食"));
        m.put(FileProgressRequestBody.contentDisposition("pictures", f.getName()), new FileProgressRequestBody("pictures", f));
        Result<DynamicItem> d = ServerApis.service(DynamicApi.class).publishPictureDynamic(m).blockingFirst();
        System.out.println("dyn " + d.state() + " " + d.message() + " " + (d.data()==null?null:d.data().getContent() + " pics " + d.data().getPictures().size()));
        System.out.println("praise " + ServerApis.service(DynamicApi.class).praiseDynamic(b, d.data().getId()).blockingFirst().state());
        Result<Page<DynamicItem>> feed = ServerApis.service(DynamicApi.class).getUserDynamics(b, a, 1).blockingFirst();
        System.out.println("feed " + feed.state() + " " + feed.data().getList().size() + " praise " + feed.data().getList().get(0).getPraiseCount() + " mine " + feed.data().getList().get(0).getIsPraised());
        ConcernApi c = ServerApis.service(ConcernApi.class);
        System.out.println("rec " + c.getRecommendUsers(a, 1).blockingFirst().data().getList().size());
        System.out.println("like " + c.addConcern(a, b).blockingFirst().data().getPairStatus());
        System.out.println("like back " + c.addConcern(b, a).blockingFirst().data().getPairStatus());
        System.out.println("friends " + c.getFriends(a, 1).blockingFirst().data().getList().size() + " state " + c.getMatchState(a, b).blockingFirst().data());
        Map<String, RequestBody> au = new LinkedHashMap<>();
        au.put("userId", new TextRequestBody(a)); au.put("type", new TextRequestBody("1"));
        au.put(FileProgressRequestBody.contentDisposition("image", f.getName()), new FileProgressRequestBody("image", f));
        au.put(FileProgressRequestBody.contentDisposition("video", "v.mp4"), new FileProgressRequestBody("video", f));
        Result<VideoAuth> va = u.submitAuth(au).blockingFirst();
        System.out.println("auth " + va.state() + " " + va.message() + " " + u.getAuthInfo(a).blockingFirst().data().getAuthStatusList().get(0).getStatus());
        ExpressionApi e = ServerApis.service(ExpressionApi.class);
        System.out.println("express poor " + e.commonExpress(a, b, 2, "hi").blockingFirst().state());
        FindMeServer.data().credit(a, 100);
        System.out.println("express " + e.commonExpress(a, b, 2, "hi").blockingFirst().state() + " again " + e.commonExpress(a, b, 2, "hi").blockingFirst().state());
        System.out.println("waiting " + e.getWaitingExpressionCount(b).blockingFirst().data());
        Page<ProfessItem> rec = e.getReceiveExpressions(b, 1).blockingFirst().data();
        System.out.println("accept " + e.acceptExpression(b, rec.getList().get(0).getId()).blockingFirst().state());
        System.out.println("bill " + ServerApis.service(BillingApi.class).getBillInfo(a).blockingFirst().data().getBalance() + " flowers b " + ServerApis.service(BillingApi.class).getBillInfo(b).blockingFirst().data().getFlowerNum());
        PresentApi pa = ServerApis.service(PresentApi.class);
        System.out.println("presents " + pa.getPresentList(a).blockingFirst().data().size() + " send " + pa.sendPresent(a, b, 3).blockingFirst().state() + " " + pa.sendPresent(a, b, 1).blockingFirst().data().getBalance());
        System.out.println("vip " + ServerApis.service(BillingApi.class).getVipPrivilegeItems(a, "M").blockingFirst().data().size());
        System.out.println("wx " + ServerApis.service(BillingApi.class).wechatPrepay(a, 4, 1, "127.0.0.1").blockingFirst().data().getPrepayId());
        System.out.println("banners " + ServerApis.service(MiscApi.class).getBannerList().blockingFirst().data().size() + " themes " + ServerApis.service(DynamicApi.class).getDynamicThemes().blockingFirst().data().size());
        System.out.println("version " + ServerApis.service(MiscApi.class).checkVersion("766").blockingFirst().data());
        System.out.println("users " + ServerApis.service(MiscApi.class).getUsersByIds(a + "," + b).blockingFirst().data().size());
        System.out.println("related " + ServerApis.service(MiscApi.class).getRelatedInfo(1, null).blockingFirst().data().size() + " search " + ServerApis.service(MiscApi.class).searchRelatedInfo(1, "大学", null).blockingFirst().data().size());
        System.out.println("home " + u.getUserHomeInfo(b, a).blockingFirst().data().getPairStatus());
        System.out.println("tipoff " + ServerApis.service(MiscApi.class).tipOff(b, a, "x").blockingFirst().state());
    }
}
