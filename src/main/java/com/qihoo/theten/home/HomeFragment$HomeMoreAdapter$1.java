package com.qihoo.theten.home;

class HomeFragment$HomeMoreAdapter$1 implements Runnable {
    final HomeFragment.HomeMoreAdapter adapter;

    HomeFragment$HomeMoreAdapter$1(HomeFragment.HomeMoreAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        this.adapter.fragment.loadingImage.setVisibility(8);
        this.adapter.fragment.loadingAnimation.stop();
        this.adapter.fragment.listView.setVisibility(0);
        this.adapter.fragment.listView.onRevealed();
    }
}
