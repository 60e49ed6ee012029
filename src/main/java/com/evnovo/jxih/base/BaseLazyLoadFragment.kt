/*
 * Holds back a fragment's first data load until the fragment is visible. onCreateView hands off to
 * the abstract initView. onActivityCreated runs initEvent, then either loads at once if the
 * fragment is already visible or sets isFirstLoad so the next setUserVisibleHint(true) calls
 * onLazyLoad. Either path clears the flag, so onLazyLoad runs once per created view.
 */
package com.evnovo.jxih.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.evnovo.jxih.dialog.LoadingDialog

abstract class BaseLazyLoadFragment : Fragment() {

    var loadDialog: LoadingDialog? = null

    private var isFirstLoad: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initView(inflater, container)
    }

    /**
     * 用来替代onCreateView方法
     */
    abstract fun initView(inflater: LayoutInflater?, container: ViewGroup?): View

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initEvent()
        isFirstLoad = true
        if (userVisibleHint) {
            //显示的Fragment
            onLazyLoad()
            isFirstLoad = false
        }
    }

    /**
     * 替代onActivityCreated方法
     */
    abstract fun initEvent()

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // A page created off-screen sets the flag, swiping to it delivers true and loads, and
        // later true/false changes find the flag cleared. A true that arrives before
        // onActivityCreated does nothing here, and onActivityCreated then loads because
        // userVisibleHint is already true.
        if (isFirstLoad && isVisibleToUser) {//首次显示的Fragment，且仅被加载1次
            onLazyLoad()
            isFirstLoad = false
        }
    }

    /**
     * 替代setUserVisibleHint方法
     */
    abstract fun onLazyLoad()

    //--------------下面是通用方法----------------------------------------------------------------------------------------------------------------------
    fun showLoadDialog() {
        if (loadDialog == null) {
            loadDialog = LoadingDialog(activity!!)
        }

        if (loadDialog != null && !loadDialog!!.isShowing) {
            loadDialog?.show()
        }
    }

    fun disLoadDialog() {
        if (loadDialog != null && loadDialog!!.isShowing) {
            loadDialog?.dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that hint changes after the view is gone don't load; onActivityCreated sets
        // it again for a recreated view.
        isFirstLoad = false
        disLoadDialog()
    }

    protected open fun initView() {
    }

    protected open fun initData() {
    }

    protected open fun initListener() {
    }

    protected open fun requestData(isShow: Boolean = true) {
    }
}
