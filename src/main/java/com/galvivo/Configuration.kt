package com.galvivo

import android.content.Context
import com.prilerex.hivecore.Configuration.HIVELanguage
import com.prilerex.hivecore.Configuration.ZoneType
import com.prilerex.hivecore.HiveCoreInitProvider
import com.galvivo.analytics.logger.LoggerImpl
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.push.PushImpl
import com.galvivo.ui.Configuration.HiveOrientation
import com.galvivo.ui.Configuration.HiveTheme
import org.json.JSONArray

/**
 * HIVE 초기 설정 값들을 정의하거나 App 정보들을 얻어 올 수 있다.
 */
object Configuration {
  val TAG = Configuration::class.java.simpleName
  init {
    // Runs on first access to this object. Keep this string equal to Const.HIVE_SDK_VERSION,
    // because hiveSDKVersion reads that constant rather than this value.
    com.prilerex.hivecore.Configuration.sdkVersion = "4.16.0.5"
  }

  /**
   * Hive 꼭지점에 커뮤니티 UI를 나타내기 위한 URL
   */
  var hiveCommunityUrl: String
    get() = ConfigurationImpl.hiveCommunityUrl
    set(value) {
      ConfigurationImpl.hiveCommunityUrl = value
    }

  /**
   * 게임의 언어를 set한다
   */
  var gameLanguage: String
    get() =  ConfigurationImpl.hiveLanguage
    set(value) {
      // Only stores the language. Use updateGameLanguage to also refresh promotion data and push.
      ConfigurationImpl.setHiveLanguage(value, false)
    }
  /**
   * Hive Server 별 상태 셋팅 값
   */
  var zone: ZoneType
    get() =  ConfigurationImpl.zone
    set(zone) {
      ConfigurationImpl.zone = zone
    }

  /**
   * 연령(true = 만13세 미만, false = 만13세 이상)
   */
  var ageGateU13: Boolean
    get() =  ConfigurationImpl.getAgeGateU13()
    set(ageGateU13) {
      ConfigurationImpl.setAgeGateU13(ageGateU13)
    }

  /**
   * Http Connect Timeout Set Table
   * Http Client 에서 사용되는 Connect Timeout Set
   */
  var httpConnectTimeout: Int
    get() =  ConfigurationImpl.httpConnectTimeout
    set(httpConnectTimeout) {
      ConfigurationImpl.httpConnectTimeout = httpConnectTimeout
    }

  /**
   * Http Read Timeout Set Table
   * Http Client 에서 사용되는 Read Timeout Set
   */
  var httpReadTimeout: Int
    get() =  ConfigurationImpl.httpReadTimeout
    set(httpReadTimeout) {
      ConfigurationImpl.httpReadTimeout = httpReadTimeout
    }

  /**
   * 게임에서 페이스북 로그인 시 적용될 권한 정보 얻기
   */
  var facebookPermissions: List<String>?
    get() =  ConfigurationImpl.facebookPermissions
    set(facebookPermissions) {
      ConfigurationImpl.facebookPermissions = facebookPermissions
    }

  /**
   * 게임에서 적용되고 있는 언어를 자동으로 업데이트 & 적용을 해준다.
   */
  fun updateGameLanguage(language: String) {
    val tag = TAG
    LoggerImpl.apiCalledLog(tag, language)
    // The language must be stored before the promotion and push refreshes below, so they read the
    // new value.
    gameLanguage = language
    Promotion.updatePromotionData()
    PushImpl.onUpdateGameLanguage()
    LoggerImpl.apiReturnLog(tag, "")
  }

  /**
   * 통계 데이터를 서버에 전송하기 전에 SQLite DB에 저장할 때 설정 가능한 최대 데이터 건수
   */
  var analyticsQueueLimit: Int
    get() =  ConfigurationImpl.analyticsQueueLimit
    set(limit) {
      ConfigurationImpl.analyticsQueueLimit = limit
    }

  /**
   * 통계 데이터를 서버에 전송할 건수 설정
   */
  var analyticsSendLimit: Int
    get() =  ConfigurationImpl.analyticsSendLimit
    set(limit) {
      ConfigurationImpl.analyticsSendLimit = limit
    }

  /**
   * 통계 데이터를 서버에 전송하는 주기 설정
   */
  var analyticsSendCycleSeconds: Float
    get() =  ConfigurationImpl.analyticsSendCycleSeconds
    set(seconds) {
      ConfigurationImpl.analyticsSendCycleSeconds = seconds
    }

  /**
   * AppLog에 설정될 최대 Log 데이터 전송(수신) 용량
   */
  var maxGameLogSize: Int
    get() =  ConfigurationImpl.maxGameLogSize
    set(maxGameLogSize) {
      ConfigurationImpl.maxGameLogSize = maxGameLogSize
    }

  /**
   * Hive 에서 앱 등록 단위별 고유 값
   */
  var appId: String
    get() =  ConfigurationImpl.appId
    set(appId) {
      ConfigurationImpl.appId = appId
    }

  /**
   * Hive 에서 회사 등록 단위 고유 값
   */
  var company: String
    get() =  ConfigurationImpl.company
    set(value) {
      ConfigurationImpl.company = value
    }

  /**
   * Hive 에서 회사 등록 고유 값
   */
  var companyIndex: Int
    get() =  ConfigurationImpl.companyIndex
    set(value) {
      ConfigurationImpl.companyIndex = value
    }

  /**
   * Hive 에서 회사 등록 단위 key 값
   */
  var hiveCertificationKey: String
    get() =  ConfigurationImpl.hiveCertificationKey
    set(hiveCertificationKey) {
      ConfigurationImpl.hiveCertificationKey = hiveCertificationKey
    }

  /**
   * 게임의 orientation 설정  값
   */
    var hiveOrientation: String
      get() =  ConfigurationImpl.hiveOrientation.value
      set(value) {
        // The string is converted to a HiveOrientation here. The getter returns its value, so a
        // string read from the getter can be set back unchanged.
        val orientation = HiveOrientation.getEnum(value)
        ConfigurationImpl.hiveOrientation = orientation
      }

  /**
   * 게임의 Theme 설정 값
   */
  var hiveTheme: HiveTheme
    get() =  ConfigurationImpl.getHiveTheme()
    set(value) {
      ConfigurationImpl.setHiveTheme(value)
    }

  /**
   * Add Ad trackers Information
   */
  var trackers: JSONArray
    get() =  ConfigurationImpl.trackers
    set(trackers) {
      ConfigurationImpl.trackers = trackers
    }

  /**
   * QQ App Id
   */
  val qqAppId: String
    get() =  ConfigurationImpl.getQQAppId()

  /**
   * VK App Id
   */
  var vkAppId: String
    get() =  ConfigurationImpl.getVKAppId()
    set(appId) {
      ConfigurationImpl.setVKAppId(appId)
    }

  /**
   * Set use/unuse Log
   */
  var useLog: Boolean
    get(){
      return ConfigurationImpl.useLog
    }
    set(useLog) {
      ConfigurationImpl.useLog = useLog
    }

  /**
   * Server ID 설정
   */
  var serverId: String
    get(){
      return ConfigurationImpl.serverId
    }
    set(serverId) {
      ConfigurationImpl.serverId = serverId
    }

  /**
   * Server ID 를 변경하고 프로모션 데이터와 푸시에 반영한다.
   */
  fun updateServerId(serverId: String) {
    val tag = TAG
    LoggerImpl.apiCalledLog(tag, serverId)
    // The server ID must be stored before the promotion and push refreshes below, so they use the
    // new ID.
    this.serverId = serverId
    Promotion.updatePromotionData()
    PushImpl.onUpdateServerId()
    LoggerImpl.apiReturnLog(tag, "")
  }

  /**
   * 현재 연동되어있는 HIVE SDK의 버전을 리스폰스 한다.
   * @return <table>
   *           <colgroup>
   *             <col width="35%" />
   *             <col width="*" />
   *           </colgroup>
   *           <tr>
   *             <th>파라미터</th>
   *             <th>설명</th>
   *           </tr>
   *           <tr>
   *             <td>HIVE SDK Version</td>
   *             <td>string</td>
   *           </tr>
   *         </table>
   */
  val hiveSDKVersion: String
    get() = Const.HIVE_SDK_VERSION

  /**
   * Configuration 정보를 가져온다. 설정 파일을 읽지 못하면 null 을 반환한다.
   * @return <table>
   *           <colgroup>
   *             <col width="35%" />
   *             <col width="*" />
   *           </colgroup>
   *           <tr>
   *             <th>파라미터</th>
   *             <th>설명</th>
   *           </tr>
   *           <tr>
   *             <td>key</td>
   *             <td>string</td>
   *           </tr>
   *           <tr>
   *             <td>value</td>
   *             <td>object</td>
   *           </tr>
   *         </table>
   */
    val configuration: Map<String, Any?>?
      get() {
        // The configuration file is parsed again on every read. The result is null, not an empty
        // map, when parsing fails.
        if (ConfigurationImpl.parseXmlConfigurationFile()) {
          return ConfigurationImpl.toMap()
        }
        return null
      }

  /**
   * key에 해당하는 메타 데이터를 요청한다.
   */
  fun getMetaData(key: String, forceReload: Boolean, listener: GetMetaDataListener) {
    val tag = TAG
    // Only the listener is logged; key and forceReload are not.
    val message = String.format("listener = %s", listener)
    LoggerImpl.apiCalledLog(tag, message)
    ConfigurationImpl.getMetaData(key, forceReload, listener)
    LoggerImpl.apiReturnLog(tag, "")
  }

  /**
   * data is nullable and may be null, so check result before using it.
   */
  interface GetMetaDataListener {
    fun onGetMetaData(result: ResultAPI, data: String?)
  }

  /**
   * 어떤 타입의 config 값을 설정할 지 결정해주는 enum
   */
  enum class HiveConfigType(val value: String) {
    googleServerClientId("googleServerClientId"),
    wechatSecret("wechatSecret"),
    wechatPaymentKey("wechatPaymentKey"),
    adjustKey("adjustKey"),
    adjustSecretId("adjustSecretId"),
    adjustInfo1("adjustInfo1"),
    adjustInfo2("adjustInfo2"),
    adjustInfo3("adjustInfo3"),
    adjustInfo4("adjustInfo4"),
    singularKey("singularKey"),
    appsflyerKey("appsflyerKey")
  }

  /**
   * Sets a configuration value for the given type.
   * @param configType type of the configuration.
   * @param value configuration value.
   */
  fun setConfigurations(configType: HiveConfigType, value: String) {
    val tag = AuthV4.TAG
    LoggerImpl.apiCalledLog(tag, "configType: ${configType.value}, value: $value")
    ConfigurationImpl.setConfigurations(configType, value)
    LoggerImpl.apiReturnLog(tag, "")
  }

  /**
   * HIVESystemUIOption을 설정합니다
   */
  var systemUI: Int
    get() = ConfigurationImpl.systemUI
    set(value) { ConfigurationImpl.systemUI = value }


  /**
   * Hive 에서 사용할 Context.
   * 설정 시에는 Application Context 를 우선 사용한다.
   */
  var context: Context
    get() {
      // Once an activity has been initialized, the most recent activity is returned. Before that,
      // the context stored by the setter is returned.
      return if (HiveActivity.isActivityInitialized()) {
        HiveActivity.getRecentActivity()
      } else {
        HiveCoreInitProvider.initContext
      }
    }
    set(value) {
      // The application context is stored so an Activity is not kept alive by it. The passed
      // context is stored only when applicationContext is null.
      HiveCoreInitProvider.initContext = value.applicationContext ?: value
    }

  val exitEventEnabled: Boolean
    get() = ConfigurationImpl.exitEventEnabled

  /**
   * 게임에서 특정 퍼미션을 사용 함을 정의하는 method.
   */
  var permissions:Map<HIVEPermissionType, Any>
    get() = ConfigurationImpl.getPermissions()
    set(permissions) {
      ConfigurationImpl.setPermissions(permissions)
    }

  /**
   * value holds the lowercase key string. The constant name differs from it.
   */
  enum class HIVEPermissionType(val value: String) {
    SDWRITE("sdwrite")  // Write to SDCard
  }

  /**
   * 게임에서 퍼미션 뷰를 사용하고 싶은 경우 사용하는 메쏘드 .
   */
  fun setHivePermissionViewOn(isOn: Boolean) {
    ConfigurationImpl.hivePermissionViewOn = isOn
  }

  /**
   * Permission 모델을 얻는 method.
   */
  fun getPermissionViewData(language: HIVELanguage): Permission.PermissionViewData? {
    return ConfigurationImpl.getPermissionViewData(language)
  }

  /**
   * hive 레퍼런스 SDK 버전
   */
  val referenceSDKVersion: String
    get() = ConfigurationImpl.getReferenceSDKVersion()

  val hiveCountry: String
    get() = ConfigurationImpl.hiveCountry

  val hiveTimeZone: String
    get() = ConfigurationImpl.hiveTimeZone.toString()

  /**
   * wechatAppId 값 얻기
   */
  val wechatAppId: String
    get() = ConfigurationImpl.wechatAppId

  /**
   * wechatAppSecret 값 얻기
   */
  val wechatAppSecret: String
    get() = ConfigurationImpl.wechatAppSecret

  /**
   * wechatPaymentKey 값 얻기
   */
  val wechatPaymentKey: String
    get() = ConfigurationImpl.wechatPaymentKey

  /**
   * Each constant carries a camelCase string used as its key.
   */
  enum class HIVECustomUIType (val value: String) {
    SIGN_IN ("signIn"),
    CONNECT ("connect"),
    ACHIEVEMENT ("achievement"),
    SYNC_ACCOUNT ("syncAccount")
  }

}
