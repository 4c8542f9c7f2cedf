package com.belriria.gpsmanager.util;

/**
 * RefreshListView 的刷新回调
 */
public interface OnRefreshListener {

	/** 下拉头松开后：刷新，完成后调用 hideHeaderView() */
	void onDownPullRefresh();

	/** 滑到底部：加载下一页，完成后调用 hideFooterView() */
	void onLoadingMore();
}
