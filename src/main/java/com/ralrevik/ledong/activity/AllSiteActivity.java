/*
 * Loads the site list for the app type from the server, shows each site's name in a list, and on a
 * tap posts the chosen site as an EventRegist with Type 1 and closes. The rows and mSites fill in
 * the same order, so a row position indexes mSites directly.
 */
package com.ralrevik.ledong.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.parse.JsonParse;
import com.cydavio.library.utils.ToastUtil;
import com.google.gson.reflect.TypeToken;
import com.ralrevik.ledong.Event.EventRegist;
import com.ralrevik.ledong.R;
import com.ralrevik.ledong.adapter.MenuAdapter;
import com.ralrevik.ledong.bean.SiteBean;
import com.ralrevik.ledong.biz.RegisterGetSiteBiz;
import com.ralrevik.ledong.constants.AppConfig;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册时选择站点：选中后以EventRegist(Type 1)通知RegistActivity
 */
public class AllSiteActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView mSiteLv;
    private MenuAdapter mAdapter;
    private ArrayList<SiteBean> mSites;

    @Override
    public void onCreate(Bundle savedInstanceState, String tag) {
        // Triggers findView and then initialize through BaseActivity.setContentView.
        setContentView(R.layout.activity_all_site);
    }

    @Override
    public void findView() {
        mSiteLv = (ListView) findViewById(R.id.site_lv);
        // The adapter is attached empty; rows are added as the response is parsed.
        mAdapter = new MenuAdapter(this);
        mSiteLv.setAdapter(mAdapter);
        mSiteLv.setOnItemClickListener(this);
    }

    @Override
    public void initialize() {
        RegisterGetSiteBiz registerGetSiteBiz = new RegisterGetSiteBiz(new RegisterGetSiteBiz.OnHttpShareListListener() {
            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = new JSONObject(s);
                    // The response's sites field is a JSON array parsed into SiteBean objects; a
                    // missing field or bad JSON is caught and only printed, leaving no rows.
                    mSites = JsonParse.parseArrayList(object.getString("sites"), new TypeToken<List<SiteBean>>() {
                    });
                    for (SiteBean site : mSites) {
                        mAdapter.addString(site.name);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponeFail(String error, int code) {
                // On failure the error text is shown and the shared progress view is hidden.
                ToastUtil.show(AllSiteActivity.this, error);
                dismissLoadingProgress();
            }
        });
        registerGetSiteBiz.request(AppConfig.APPTYPE_INFO);
        registerGetSiteBiz.setLoadingActivity(this.getClass());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SiteBean item = mSites.get(position);
        // Copies the chosen SiteBean field by field; loginBgFileId goes into the field named
        // loginBgFileld.
        EventRegist regist = new EventRegist();
        // Type 1 marks the event as a site selection.
        regist.Type = 1;
        regist.name = item.name;
        regist.unionId = item.unionId;
        regist.loginBgFileld = item.loginBgFileId;
        regist.domainName = item.domainName;
        regist.id = item.id;
        regist.appType = item.appType;
        EventBus.getDefault().post(regist);
        finish();
    }
}
