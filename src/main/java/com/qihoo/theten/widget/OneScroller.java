/*
 * Tracks one vertical scroll position over wall-clock time in one of two modes. A fling moves by
 * velocity, in pixels per second, at each step and sheds speed every millisecond; it stops at
 * maxY, and once it sits below 0 with no speed left it hands over to startScroll. startScroll
 * eases back to 0 over 300 ms along a sine curve. Callers start a mode, then call
 * computeScrollOffset once per frame and apply getDy, the change since the previous call, while it
 * returns true.
 */
package com.qihoo.theten.widget;

public final class OneScroller {

    private static final int DEFAULT_ACCELERATE = 10;
    private static final float SCROLL_DURATION = 300;

    private int minY;
    private int maxY;
    private int velocity;
    /**
     * Taken off the velocity once per elapsed millisecond, so 10 removes 10,000 pixels per second
     * each second.
     */
    private int accelerate = DEFAULT_ACCELERATE;
    private ScrollState state = ScrollState.Idle;
    private long startTime = 0;
    private long lastTime = 0;
    private int startY;
    private int endY;
    private int currY;
    private int dy;

    public OneScroller() {
    }

    /**
     * Flinging is bounded above by maxY. Only falling below 0 triggers spring back.
     */
    public final void fling(int startY, int startX, int maxY, int velocityY) {
        state = ScrollState.FLING;
        startTime = lastTime = System.currentTimeMillis();
        this.startY = currY = startY;
        this.maxY = maxY;
        minY = 0;
        velocity = velocityY;
        //加速度与速度同向，更新时从速度中减去以减速
        if (velocityY > 0) {
            accelerate = DEFAULT_ACCELERATE;
        } else {
            accelerate = -DEFAULT_ACCELERATE;
        }
    }

    public final void startScroll(int startX, int startY) {
        state = ScrollState.SCROLL;
        startTime = lastTime = System.currentTimeMillis();
        this.startY = currY = startX;
        endY = 0;
    }

    private void setAccelerate(int velocity) {
        if (velocity > 0) {
            accelerate = DEFAULT_ACCELERATE;
        } else {
            accelerate = -DEFAULT_ACCELERATE;
        }
    }

    /**
     * True while a mode is active, including the call that ends it, so that call's dy still
     * applies.
     */
    public final boolean computeScrollOffset() {
        switch (state) {
            case FLING:
                return computeFling();
            case SCROLL:
                return computeScroll();
            default:
                return false;
        }
    }

    private boolean computeFling() {
        if (state == ScrollState.FLING) {
            long curruntTime = System.currentTimeMillis();
            int dt = (int) (curruntTime - lastTime);
            lastTime = curruntTime;

            // Integer maths: 1200 px/s over a 16 ms frame gives 19200 / 1000 = 19.
            dy = velocity * dt / 1000;
            int newY = currY + dy;

            // Below 0, outward speed is quartered each step with integer division, for example
            // -50, -12, -3, 0; the following step with zero speed starts the spring back.
            if (newY < minY) {
                //到达顶部后
                if (velocity < 0) {
                    //速度减为四分之一
                    velocity /= 4;
                    currY = newY;
                } else if (velocity > 0){
                    //不停拉，需要一定的反向加速度增加阻力
                    int acce = (velocity * accelerate < 0) ? -velocity : - accelerate*dt;
                    velocity += acce;
                    currY = newY;
                } else {
                    //到达边缘，松手后，回弹到边缘，做spring back 动画
                    currY = newY;
                    startScroll(currY, 0);
                }
            } else if (newY > maxY) {
                //到达底部
                dy = maxY - currY;//立即到达边缘处
                // Past maxY the fling snaps to it and stops at once, dy covering the remaining
                // distance.
                currY = maxY;
                state = ScrollState.Idle;
            } else {
                //以加速度最终停止滚动
                int acce = (velocity * accelerate < 0) ? -velocity : - accelerate*dt;
                // When the sign has flipped against accelerate the speed is set to 0 instead, so
                // 100 px/s over 16 ms becomes -60 and the next step makes it 0 and Idle.
                velocity += acce;
                currY = newY;
                state = (velocity == 0) ? ScrollState.Idle : ScrollState.FLING;
            }
            return true;
        }
        return false;
    }

    private boolean computeScroll() {
        if (state == ScrollState.SCROLL) {
            float t = SCROLL_DURATION;
            long curruntTime = System.currentTimeMillis();
            float elapsed = (curruntTime - startTime) / t;
            if (elapsed >= 1.f) {
                state = ScrollState.Idle;
                dy = endY - currY;
                currY = endY;
            } else {
                int oldY = currY;
                float start = (float) startY;
                float v = endY - startY;
                // From -100 at t = 0.5, sin(pi / 4) is about 0.707, so newY is (int) -29.3 = -29.
                int newY = (int) (start + interpolate(elapsed) * v);
                dy = newY - oldY;
                currY = newY;
            }
            return true;
        }
        return false;
    }

    private static float interpolate(float t) {
        return (float) Math.sin(Math.PI * t / 2);
    }

    private enum ScrollState {
        Idle, FLING, SCROLL
    }

    private int getCurrY() {
        return currY;
    }

    public final int getDy() {
        return dy;
    }

    @Override
    public final String toString() {
        return "OneScroller{" +
                "mVelocity=" + velocity +
                ", mCurrY=" + currY +
                ", mDy=" + dy +
                ", mAccelerate=" + accelerate +
                '}';
    }
}
