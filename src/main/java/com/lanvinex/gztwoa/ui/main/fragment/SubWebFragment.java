package com.lanvinex.gztwoa.ui.main.fragment;

/**
 * SubActivity 里打开的应用网页、网页聊天（参数 "url"）：即 WebFragment，宿主不是 MainActivity。
 */
public class SubWebFragment extends WebFragment {
}
