package com.qihoo.theten.home;

class HomeFragment$1 implements Runnable {
    final HomeFragment fragment;

    HomeFragment$1(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.tagAdapter.notifyDataSetChanged();
        this.fragment.tagAdapter.onDataRefreshed();
    }
}
