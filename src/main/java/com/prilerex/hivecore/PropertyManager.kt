package com.prilerex.hivecore

import android.content.Context

/**
 * 사용자 정의된 메시지 정보를 보유하는 PropertyManager 클래스
 */
object PropertyManager {
  /**
   * One Property is cached per file name, so every caller for that name shares the same map. This
   * map is not synchronized.
   */
  private val propertyMap = mutableMapOf<String, Property>()

  /**
   * @param fileName String, 내부 저장소에 해당 이름으로 파일 저장
   */
  fun getInstance(fileName: String): Property {
    var property = propertyMap[fileName]

    if (property == null) {
      property = Property(fileName)
      propertyMap[fileName] = property
    }

    return property
  }

  /**
   * @param context Context, Application Context 권장. getInstance() 호출 전 한번만 설정하면 된다.
   * @param fileName String, 파일명
   */
  fun getInstance(context: Context, fileName: String): Property {
    // The shared context is replaced on every call. It must be set before the first Property is
    // built, because Property reads filesDir at construction.
    HiveCoreInitProvider.initContext = context.applicationContext
    return getInstance(fileName)
  }
}
