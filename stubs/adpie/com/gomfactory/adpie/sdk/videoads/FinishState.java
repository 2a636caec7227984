// Stand-in for the AdPie SDK (com.gomfactory.adpie:adpie-sdk): how a video ended.
package com.gomfactory.adpie.sdk.videoads;

public enum FinishState { COMPLETED, SKIPPED, ERROR }
