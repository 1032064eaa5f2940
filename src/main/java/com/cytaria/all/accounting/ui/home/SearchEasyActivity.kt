/*
 * Searches the user's bills by name, fifteen results per page, and shows them grouped in
 * xrv_bill_data. Each non-blank edit of et_search, each pull-to-refresh, each load-more and each
 * return from the details screen sets page, isRefresh and isLoadMore and then calls getData.
 * getData sends one request at a time on searchJob and turns each returned SearchBillBean into a
 * header row followed by one row per account book. Tapping a bill row opens
 * BillDetailsEasyActivity with request code 100, and its return runs the search again from page 1.
 */
package com.cytaria.all.accounting.ui.home

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.cytaria.all.accounting.R
import app.accounting.adapter.SearchSectionAdapter
import com.cytaria.all.accounting.api.EasyRetrofitClient
import com.cytaria.all.accounting.bean.SearchBillBean
import com.cytaria.all.accounting.ui.base.BaseEasyActivity
import com.cytaria.all.accounting.ui.home.bill.BillDetailsEasyActivity
import com.cytaria.all.accounting.util.isInternetAvailable
import com.cytaria.all.accounting.util.StatusBarUtil
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

import common.util.ToastUtils2

import kotlinx.coroutines.Dispatchers

import kotlinx.android.synthetic.main.search_activity_search.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class SearchEasyActivity : BaseEasyActivity() {
    /**
     * Set in initView; initData dereferences it with !!, so initView must run first.
     */
    var searchBillAdapter: SearchSectionAdapter? = null
    /**
     * The same list object is handed to the adapter, so a click position i indexes straight into
     * it.
     */
    var listData: MutableList<SearchSection> = mutableListOf()
    /**
     * 1-based page number sent as pageNum.
     */
    var page = 1
    var pageSize = 15
    /**
     * Each caller shown sets exactly one of isRefresh and isLoadMore to true, so a response either
     * replaces the list or appends to it.
     */
    var isRefresh = true
    var isLoadMore = false

    /**
     * The one request in flight; getData, the text watcher and onDestroy cancel it.
     */
    var searchJob: Job?=null

    /**
     * Page and mode flags are read when the request is built, so callers must set page, isRefresh
     * and isLoadMore before calling.
     */
    fun getData(likeName:String) {
        var map: MutableMap<String, Any> = HashMap()
        map["pageNum"] = page
        map["pageSize"] = pageSize
        map["likeName"] = likeName
        if (isInternetAvailable()) {
            // A new request cancels the one still running, so a stale response never writes to the
            // list, and onDestroy has only the latest job to cancel.
            searchJob?.cancel()
            // The scope is not tied to the activity's lifecycle, which is why onDestroy cancels
            // searchJob itself.
            searchJob=CoroutineScope(Dispatchers.Main).launch {
                try {
                    val result = EasyRetrofitClient(1).service.getSearchBill(map)
                    // Spinners stop as soon as a response arrives, whatever its code.
                    if (isRefresh){
                        refresh.finishRefresh()
                    }
                    if (isLoadMore){
                        refresh.finishLoadMore()
                    }
                    when (result.code) {
                        200 -> {
                            var data: MutableList<SearchBillBean> =
                                result.data as MutableList<SearchBillBean>
                            // A refresh replaces the list, and a load-more appends its page to it.
                            if (isRefresh) {
                                listData.clear()
                            }
                            // Rows are flattened in order: two bills, the first with three account
                            // books and the second with none, give header, three entries, then
                            // header, five rows in all.
                            if (data.size > 0) {
                                for (bean in data) {
                                    var searchSection = SearchSection(true,bean)
                                    listData.add(searchSection)
                                    if (bean.userAccountBooks!!.isNotEmpty()){
                                        for (bean in bean.userAccountBooks){
                                            var searchSection = SearchSection(bean)
                                            listData.add(searchSection)
                                        }
                                    }
                                }
                            }
                            // Redraws the whole list, which covers both replace and append.
                            searchBillAdapter!!.notifyDataSetChanged()
                        }
                        else -> {
                            // A failed load-more gives its page back, so the next one asks for it
                            // again.
                            if (isLoadMore) {
                                page--
                            }
                            // A code that ToastUtils2 reports as an expired login goes to the
                            // login screen; any other shows the server message.
                            if (ToastUtils2.isLoginInvalid(result.code, result.message)) {
                                ToastUtils2.goLogin(this@SearchEasyActivity)
                            } else {
                                ToastUtils2.showToast(result.message)
                            }
                        }
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    // Any other failure, including a failed cast or a null account-book list, ends
                    // the same way as an error code: spinners stop, load-more gives its page back,
                    // and the exception text is shown.
                    dismissProgressDialog()
                    if (isRefresh){
                        refresh.finishRefresh()
                    }
                    if (isLoadMore){
                        refresh.finishLoadMore()
                        page--
                    }
                    ToastUtils2.showToast(e.toString())
                }
            }
        } else {
            // With no connection no request is sent, and the page and spinners are handled as for
            // a failed request.
            dismissProgressDialog()
            if (isRefresh){
                refresh.finishRefresh()
            }
            if (isLoadMore){
                refresh.finishLoadMore()
                page--
            }
            ToastUtils2.showToast("网络连接失败")
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.search_activity_search
    }

    override fun initData() {
        // Pull-to-refresh restarts at page 1; with an empty box it only stops the spinner.
        refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                isRefresh = true
                isLoadMore = false
                page = 1
            // Unlike the text watcher, this check and the query use the text untrimmed, so text
            // made only of spaces is still sent.
            if (et_search.text.toString().length>0){
                getData(et_search.text.toString())
            }else{
                refresh.finishRefresh()
            }
            }

        })
        refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                isRefresh = false
                isLoadMore = true
                // The page is raised before the request; getData lowers it again if the request fails.
                page++
                if (et_search.text.toString().length>0){
                    getData(et_search.text.toString())
                }else{
                    refresh.finishLoadMore()
                }
            }
        })

        //查询数据点击
        searchBillAdapter!!.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
                when (view.id) {
                    R.id.bill_details_ll -> {
                        // bill!! expects the tapped row to be an account-book entry made by
                        // SearchSection's one-argument constructor, whose userAccountBook is set.
                        val bill =listData[i].userAccountBook
                        val intent =
                            Intent(this@SearchEasyActivity, BillDetailsEasyActivity::class.java)
                        intent.putExtra("billId", bill!!.id)
                        intent.putExtra("billTypeName", bill.billTypeName)
                        intent.putExtra("billName", bill.billName)
                        // The amount is sent as a string, unlike the other extras.
                        intent.putExtra("billAmount", bill.billAmount.toString())
                        intent.putExtra("billDate", bill.billDate)
                        intent.putExtra("remarks", bill.remarks)
                        // Request code 100 is the one onActivityResult checks to run the search
                        // again.
                        this@SearchEasyActivity.startActivityForResult(intent, 100)
                    }
                }
            }
        })


        //取消按钮点击
        tv_cancel.setOnClickListener {
        finish()
        }

        //输入框改变事件
        et_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Trimmed so text made only of spaces counts as empty and clears the list.
                var searchText=s.toString().trim()
                // Every change to non-blank text starts a request, which cancels the one still
                // running; a load-more cancelled that way has its spinner stopped here.
                if (searchText.length>0){
                if (isLoadMore){
                    refresh.finishLoadMore()
                }
                // A new query always starts at page 1 and replaces the list.
                page = 1
                isRefresh = true
                isLoadMore = false
                getData(searchText)
                }else{
                    // Clearing the text empties the list right away instead of waiting for a
                    // request, and cancels the one still running so its result cannot refill it.
                    searchJob?.cancel()
                    listData.clear()
                    // The adapter is given the now-empty list so its empty view appears.
                    searchBillAdapter!!.setList(listData)
                    searchBillAdapter!!.notifyDataSetChanged()
                    // The spinner of whichever mode is set is stopped, since the cancelled request
                    // can no longer stop it.
                    if (isRefresh){
                        refresh.finishRefresh()
                    }
                    if (isLoadMore){
                        refresh.finishLoadMore()
                    }
                }
            }
            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    /**
     * Builds the vertical list, attaches the adapter over listData, and sets an empty view so a
     * search with no results shows a placeholder instead of a blank area.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setPaddingSmart(this, ll_top)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        xrv_bill_data.layoutManager = layoutManager
        // Turns off the last-update time display on the refresh header.
        class_heaer.setEnableLastTime(false)
        searchBillAdapter = SearchSectionAdapter(listData)
        xrv_bill_data.setAdapter(searchBillAdapter)
        val view = LayoutInflater.from(this).inflate(R.layout.base_empty_lay, null)
        searchBillAdapter!!.setEmptyView(view)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs the current search again from page 1, as a new query does, so changes made on the
        // details screen show up.
        if (requestCode == 100) {
            if (et_search.text.toString().length>0){
                page = 1
                isRefresh = true
                isLoadMore = false
                getData(et_search.text.toString())
            }
        }
    }

    /**
     * Without this the coroutine could outlive the screen and touch its views after they are gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (searchJob != null) {
            searchJob!!.cancel()
        }
    }
}
