package com.galvivo.social

// SocialHiveImpl.getJSONFromProfileHive 에서 사용되는 빈 동작
internal object NoOpAction: (()->Unit) {
    /**
     * Intentionally does nothing.
     */
    override fun invoke() {}
}
