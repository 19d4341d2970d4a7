/*
 * Removes a downloader from TemplateManager's shared list once its download succeeds, matching by
 * md5; failures leave the list untouched.
 */
package com.qihoo.theten.h5;

final class RemoveCompletedCallback implements TemplateDownloader.Callback {

    final TemplateManager manager;

    RemoveCompletedCallback(TemplateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onSuccess(String md5) {
        // Locks the same list that TemplateManager locks when adding, and removes only the first
        // match.
        synchronized (manager.downloaders) {
            for (int i = 0; i < manager.downloaders.size(); i++) {
                if (md5.equals(manager.downloaders.get(i).getMd5())) {
                    manager.downloaders.remove(i);
                    break;
                }
            }
        }
    }

    @Override
    public final void onFailure() {
    }

}
