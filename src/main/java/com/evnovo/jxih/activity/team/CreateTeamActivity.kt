/*
 * Creates a team from a name and slogan typed by the user. Tapping create checks the name, posts
 * the fields with a session map as a JSON request, and shows a loading dialog. The result arrives
 * through one of three listener callbacks. Each callback moves to the UI thread, dismisses the
 * dialog and shows a toast, and success also closes the screen.
 */
package com.evnovo.jxih.activity.team

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast
import com.alibaba.fastjson.JSONObject
import com.evnovo.jxih.R
import com.evnovo.jxih.base.BaseActivity
import com.evnovo.jxih.iml.MyParms
import com.evnovo.jxih.tools.PublicTools
import com.evnovo.jxih.view.LimitInputTextWatcher
import com.wb.myapp.impl.onRequestResultListener
import com.wb.myapp.tools.HttpRequest
import kotlinx.android.synthetic.main.activity_create_team_view.*

/**
 * 创建团队
 */
class CreateTeamActivity : BaseActivity(),  View.OnClickListener, onRequestResultListener {

    // The layout must be set before initView and initListener, because both read views from it.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_team_view)
        initView()
        initListener()
    }

    override fun initView() {
        tvTitle.text = "创建团队"
    }

    override fun initListener() {
        ivBack.setOnClickListener(this)
        tvCreate.setOnClickListener(this)
        etName.addTextChangedListener(LimitInputTextWatcher(etName))
        etSlogan.addTextChangedListener(LimitInputTextWatcher(etSlogan))
    }

    private fun requestCreateData() {
        // The parameter map is shared through MyParms, so it is cleared right after the post to
        // keep these keys out of later requests.
        MyParms.getMaps().put("teamName",etName.text.toString().trim())
        MyParms.getMaps().put("teamSlogan",etSlogan.text.toString().trim())
        MyParms.getMaps().put("sessionContext", PublicTools.getTools().getMap(getApplicationContext()))
        HttpRequest.getHttpRequest().postJsonRequest(this, MyParms.TEAM_CREATE, MyParms.getMaps(), this)
        MyParms.getMaps().clear()
        // Every request callback hides this dialog through finishLoad.
        showLoadDialog()
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.ivBack->{
                finish()
            }
            R.id.tvCreate->{
                // The name is trimmed, so an input of only spaces counts as empty and no request
                // is sent. The slogan may be empty.
                if(TextUtils.isEmpty(etName.text.toString().trim())){
                    Toast.makeText(getApplicationContext(),"请输入团队名称",Toast.LENGTH_SHORT).show()
                    return
                }
                requestCreateData()
            }
        }
    }

    override fun requestSuccess(action: String, body: JSONObject?) {
        runOnUiThread {
            finishLoad()
            when(action){
                // Only the TEAM_CREATE action closes the screen, and any other action just hides
                // the dialog.
                MyParms.TEAM_CREATE->{
                    Toast.makeText(getApplicationContext(),"创建团队成功",Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    override fun requestFailureData(action: String, error: String?) {
        runOnUiThread {
            finishLoad()
            // A null error message shows an empty toast.
            Toast.makeText(getApplicationContext(),error?:"",Toast.LENGTH_SHORT).show()
        }
    }

    override fun requestFault(action: String, mistake: String) {
        runOnUiThread {
            finishLoad()
            Toast.makeText(getApplicationContext(),mistake,Toast.LENGTH_SHORT).show()
        }
    }

    private fun finishLoad(){
        disLoadDialog()
    }

}
