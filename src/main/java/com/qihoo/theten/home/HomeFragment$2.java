package com.qihoo.theten.home;

class HomeFragment$2 implements Runnable {
    final HomeFragment fragment;

    HomeFragment$2(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        this.fragment.circlesView.startAnimation();
    }
}
