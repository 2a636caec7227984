package com.galvivo

import com.galvivo.datastore.DataStoreImpl

/**
 *
 * 데이터 스토어
 * 유저 별 저장공간을 할당하여 데이터를 저장할 수 있다.
 */
object DataStore {

  /**
   * write 유저 데이터를 서버에 기록한다.
   *
   * @param key 키값
   * @param value 저장할 값
   * @param listener 조작 완료 된 후 발생하는 이벤트
   * */
  fun set(key: String?, value: String?, listener: DataStoreSetListener) {
    // Returns at once. The outcome is delivered later through listener.
    DataStoreImpl.set(key, value, listener)
  }

  /**
   * write 2. 유저 데이터를 기록한다.
   *
   * @param data HashMap<String,String>() || [키 값 : String, 저장할 값 : String]
   * @param listener 조작 완료 된 후 발생하는 이벤트
   */
  fun set(data: MutableMap<String, String>, listener: DataStoreSetListener) {
    // Several key/value pairs are written in one call, and the outcome is reported once through
    // listener.
    DataStoreImpl.set(data, listener)
  }

  /**
   * read 1. key값에 저장되어 있는 유저 데이터를 리스폰스 한다.
   *
   * @param key 키값
   * @param listener 조작 완료 된 후 발생하는 이벤트
   *
   * */
  fun get(key: String?, listener: DataStoreGetListener) {
    DataStoreImpl.get(key, listener)
  }

  /**
   * read 2. 자신의 저장되어 있는 모든 데이터를 리스폰스 한다.
   *
   * @param listener 조작 완료 된 후 발생하는 이벤트
   */
  fun getMyData(listener: DataStoreMyDataListener) {
    DataStoreImpl.getMyData(listener)
  }

  /**
   * read 3. 타인의 저장되어 있는 모든 데이터를 리스폰스 한다.
   *
   * @param key 키
   * @param listener 조작 완료 된 후 발생하는 이벤트
   */
  fun getUsersData(key: String?, listener: DataStoreUsersDataListener) {
    // Users' data is keyed by a Long user identifier, as declared in DataStoreUsersDataListener.
    DataStoreImpl.getUsersData(key, listener)
  }

  interface DataStoreSetListener {
    fun onDataStoreSet(result: ResultAPI)
  }

  interface DataStoreGetListener {
    /**
     * data is nullable, so check result before reading it.
     */
    fun onDataStoreGet(result: ResultAPI, data: String?)
  }

  interface DataStoreMyDataListener {
    fun onDataStoreMyData(result: ResultAPI, myData: MutableMap<String, String>?)
  }

  interface DataStoreUsersDataListener {
    /**
     * usersData may be null, for example when result is not a success.
     */
    fun onDataStoreUsersData(result: ResultAPI, key: String?, usersData: MutableMap<Long, String>?)
  }
}
