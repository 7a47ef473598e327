/*
 * Defines a base listener in which every method has an empty body, one method per kind of event or
 * response named in its signature. A subclass overrides only the events it handles, and any other
 * call does nothing. The methods share no state and none returns a value. Decoded data arrives in
 * the parameters, either as packet objects or as raw byte arrays.
 */
package com.smile.android.wristbanddemo.applicationlayer;

import com.smile.android.wristbanddemo.greendao.bean.MapLocation;

/**
 * The class is not abstract, so it can be created directly, for example as an anonymous subclass
 * that overrides a few methods; an event whose method is not overridden is silently ignored.
 */
public class ApplicationLayerCallback {
	
	public void onTurnOverWristSettingReceive(boolean onOff) {
	}
	
	/**
	 * The module id and its argument bytes arrive undecoded, so an override has to interpret arg
	 * itself for each module value.
	 */
	public void onFunctionalModule(byte module, byte[] arg){		
	}
	
	public void onWristBandTimeFormatSettingReceive(byte mode) {
	}
	
	public void onNoDisturbSettingReceive(ApplicationLayerNoDisturbPacket p) {
	}
	

	/*
	 * Log feature Callbacks
	 */
	public void onLogCmdStart(long offSet){		
	}
	
	public void onLogCmdEnd(){
	}
	
	public void onLogCmdRsp(ApplicationLayerLogResponsePacket p) {
	}
	
	/*
	 * Exercise Data Callback
	 */
	
	public void onExerciseCmdDataSyncBegin(){
		
	}
	
	public void onExerciseCmdParamRsp(ApplicationLayerExerciseParamPacket p) {
	}
		
	public void onExerciseCmdDataSyncEnd() {
	}
	
	public void onExerciseCmdOutdoorRunRsp(ApplicationLayerExerciseOutdoorRunPacket p) {
	}
	
	public void onExerciseCmdIndoorRunRsp(ApplicationLayerExerciseIndoorRunPacket p) {
	}
	
	public void onExerciseCmdOutdoorCycleRsp(ApplicationLayerExerciseOutdoorCyclePacket p) {
	}
	
	/*
	 * Sport Data Callback
	 */
	public void onSportDataCmdMoreData() {
	}

	public void onSportDataCmdHistorySyncBegin() {
	}
	
	public void onSportDataCmdSleepData(ApplicationLayerSleepPacket p) {
	}
	
	public void onSportDataCmdSleepSetData(ApplicationLayerSleepPacket p) {
	}
	
	public void onSportDataCmdSportData(ApplicationLayerSportPacket p) {
	}
	
	/**
	 * Unlike the begin event, which carries nothing, the end of a history sync delivers an
	 * ApplicationLayerTodaySumSportPacket.
	 */
	public void onSportDataCmdHistorySyncEnd(ApplicationLayerTodaySumSportPacket p) {
	}
	
	public void onSportDataCmdHrpData(ApplicationLayerHrpPacket p) {
	}

	public void onSportDataCmdHrpContinueParamRsp(boolean onOffFlag, int overTime) {
	}

	public void onSportDataCmdBpContinueParamRsp(boolean onOffFlag, int overTime) {		
	}
	
	public void onSportDataCmdBpData(ApplicationLayerBpPacket p){
		
	}
	
	public void onSportDataCmdDeviceCancelSingleHrpRead() {
	}
	
	public void onSportDataCmdDeviceCancelSingleBpRead(){
		
	}
	/*
	 * FAC Data Callbacks
	 */
	public void onFACCmdSensorData(ApplicationLayerFacSensorPacket p){
		
	}
	
	/*
	 * Setting Callbacks
	 */
	public void onSettingCmdRequestMemorandumBegin(){
	}
	
	public void onSettingCmdRequestMemorandumData(ApplicationLayerMemorandumPacket p){
	}
	
	public void onSettingCmdRequestMemorandumEnd(){
	}
	
	/**
	 * The switch settings arrive as a raw byte array, not a parsed packet; the long-sit settings
	 * below are passed the same way.
	 */
	public void onSettingCmdRequestNotifySwitch(byte[] notityPack){
	}
	public void onSettingCmdRequestAlarmList(ApplicationLayerAlarmsPacket p){
	}
	
	public void onSettingCmdRequestLongSit(byte[]longSitPack){
	}

	/*
	 * Update Callbacks
	 */
	public void onUpdateCmdRequestEnterOtaMode(byte mode, byte version){
		
	}

	/**
	 * The new link state and the needReconnect flag come together in one call, so an override sees
	 * both at once.
	 */
	public void onConnectionStateChange(boolean connected, boolean needReconnect){
		
	}
	
	public void onNameReceive(String name){
		
	}

	/*
	 * Bond command Callbacks
	 */
	
	public void onBondCmdRequestBond(byte status){
		
	}
	
	public void onBondCmdRequestLogin(byte status){
		
	}
	/*
	 * Command send callback
	 */
	public void onCommandSend(boolean result, byte commandId, byte commandParam){
		
	}

	/*
	 * others
	 */
	public void onSPortDataCmdMapTextRsp(MapLocation mapLoc) {
	}

	/**
	 * The two map callbacks pass different types: the one above passes a MapLocation bean, and
	 * this one passes a parsed ApplicationLayerMapLocationPacket.
	 */
	public void onSPortDataCmdMapLocationRsp(ApplicationLayerMapLocationPacket p) {
	}
	public void onEndCallReceived(){

	}
	public void onCtrlFindPhoneStart(){
	}
	public void onCtrlFindPhoneStop(){
	}
	public void onTakePhotoRsp(){
	}
}
