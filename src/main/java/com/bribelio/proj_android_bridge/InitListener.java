package com.bribelio.proj_android_bridge;

import com.ralrilor.app.paylibrary.listener.OnInitListener;

// 初始化结果回调（Unity 实现），直接交给 PaySdk.initSdk
public interface InitListener extends OnInitListener {
}
