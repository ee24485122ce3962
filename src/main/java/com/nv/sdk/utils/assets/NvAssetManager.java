package com.nv.sdk.utils.assets;

import java.util.HashMap;

/**
 * 素材管理：the asset packages the editor knows, by uuid and type (1 template, 3 caption style).
 * No package is downloaded or installed here, so the listener is told of nothing.
 */
public class NvAssetManager {

    private static final NvAssetManager instance = new NvAssetManager();

    private final HashMap<String, NvAsset> assets = new HashMap<>();
    private NvAssetManagerListener listener;

    public static NvAssetManager getInstance() {
        return instance;
    }

    public void setManagerListener(NvAssetManagerListener listener) {
        this.listener = listener;
    }

    /** The known asset, or null. */
    public NvAsset findAsset(String uuid, int type) {
        return assets.get(type + ":" + uuid);
    }

    /** The asset, registered on first use; an asset with no ratio restriction supports them all. */
    public NvAsset getAsset(String uuid, int type) {
        NvAsset asset = findAsset(uuid, type);
        if (asset == null) {
            asset = new NvAsset();
            for (int ratio : NvAsset.RatioArray) {
                asset.aspectRatio |= ratio;
            }
            assets.put(type + ":" + uuid, asset);
        }
        return asset;
    }

    public interface NvAssetManagerListener {
        void onRemoteAssetsChanged(boolean hasNext);

        void onGetRemoteAssetsFailed();

        void onDownloadAssetProgress(String uuid, int progress);

        void onDonwloadAssetFailed(String uuid);

        void onDonwloadAssetSuccess(String uuid);

        void onFinishAssetPackageInstallation(String uuid);

        void onFinishAssetPackageUpgrading(String uuid);
    }
}
