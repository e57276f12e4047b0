/*
 * Recycles native ads of one layout type. pullAdvertisement hands out a pooled ad, or makes a new
 * one through the ad manager when the pool is empty, and records it as in use. resetAdvertisements
 * returns every in-use ad to the pool. removeAdvertisement drops an ad from both queues.
 */
package com.altelor.nextradio.data;

import com.altelor.utils.AppUsageProperties;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

public class AdvertisementPool {
    public enum AdvertisementType {
        GRID,
        LIST
    }

    private AdvertisementType type;
    private Queue<Advertisement> pool;
    private Queue<Advertisement> advertisementsInUse;
    private NativeAdManager adManager;

    public AdvertisementPool(AdvertisementType type, NativeAdManager adManager) {
        this.type = type;
        this.adManager = adManager;

        this.pool = new LinkedBlockingQueue<>();
        this.advertisementsInUse = new LinkedBlockingQueue<>();

        // Because the switch runs on the enum, a null type throws a NullPointerException here
        // rather than the IllegalArgumentException.
        validateType();
    }

    private void validateType() {
        switch (type) {
            case GRID:
            case LIST:
                return;
            default:
                throw new IllegalArgumentException("AdvertisementPool must be instantiated with valid AdvertisementType");
        }
    }

    public Advertisement pullAdvertisement() {
        Advertisement advertisement = pool.poll();

        if ( advertisement == null) {
            // The flag is raised only when the pool is empty and a new ad has to be created.
            AppUsageProperties.loadFBad = true;
            advertisement = createAdvertisement();
        }

        advertisementsInUse.offer(advertisement);
        return advertisement;
    }

    private Advertisement createAdvertisement() {
        switch (type) {
            case GRID:
                return adManager.createGridAd();
            case LIST:
                return adManager.createListAd();
            default:
                throw new IllegalStateException("Advertisement pool must be setup with valid AdvertisementType");
        }
    }

    public void resetAdvertisements() {
        // In-use ads come first, followed by the idle ones. For example, in use [A,B] and pool [C]
        // become pool [A,B,C], so later pulls return A, then B, then C.
        advertisementsInUse.addAll(pool);
        pool = advertisementsInUse;
        advertisementsInUse = new LinkedBlockingQueue<>();
    }

    public void removeAdvertisement(Advertisement advertisement) {
        if (pool.contains(advertisement)) {
            pool.remove(advertisement);
        }
        if (advertisementsInUse.contains(advertisement)) {
            advertisementsInUse.remove(advertisement);
        }
    }
}
