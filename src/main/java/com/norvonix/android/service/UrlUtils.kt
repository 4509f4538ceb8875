/*
 * Fetches a web page over HTTP and pulls link-preview metadata out of its raw HTML with regular
 * expressions rather than an HTML parser. fetchMetadata chooses timeouts and headers by host,
 * rejects error statuses and pages that look like login or verification screens, reads a capped
 * prefix of the body and runs each extractor on it. Open Graph tags are tried before plain meta
 * tags or the title element. isUrl and extractDomain are standalone helpers. The object keeps only
 * constants and compiled patterns, so calls share no mutable state.
 */
package com.norvonix.android.service

import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import java.util.regex.Pattern

object UrlUtils {
    private const val TAG = "NorvoNix.UrlUtils"
    /**
     * Used as both the connect timeout and the read timeout, and the read timeout applies to each
     * blocking read, so a whole fetch can take longer than this value.
     */
    private const val FETCH_TIMEOUT_MS = 3000
    private const val WECHAT_FETCH_TIMEOUT_MS = 6000
    private const val DEFAULT_USER_AGENT =
        "Mozilla/5.0 (Linux; Android 14) AppleWebKit/537.36 " +
        "(KHTML, like Gecko) Chrome/131.0.0.0 Mobile Safari/537.36"

    /**
     * Sent only when fetchMetadata classifies the host as WeChat, together with the Referer and
     * Accept-Language headers set there.
     */
    private val WECHAT_USER_AGENT =
        "Mozilla/5.0 (Linux; Android 14; Pixel 8 Build/AP2A.240805.005) " +
        "AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/131.0.0.0 " +
        "Mobile Safari/537.36 MicroMessenger/8.0.47.2560(0x28002F35) " +
        "NetType/WIFI Language/zh_CN"

    /**
     * Every field defaults to null, and an extractor that finds nothing leaves its field null;
     * domain comes from the requested URL, not the redirect target.
     */
    data class UrlMetadata(
        val title: String? = null,
        val siteName: String? = null,
        val description: String? = null,
        val imageUrl: String? = null,
        val faviconUrl: String? = null,
        val domain: String? = null,
        val author: String? = null
    )

    /**
     * Two patterns cover property-before-content and content-before-property. Either one must be
     * the first attribute after <meta. A value runs to the quote that opened it, so a
     * double-quoted value may hold an apostrophe.
     */
    private val OG_TITLE_PATTERNS = listOf(
        Pattern.compile("""<meta\s+property\s*=\s*['"]og:title['"][^>]*content\s*=\s*['"]((?<=")[^"]+|(?<=')[^']+)['"]""", Pattern.CASE_INSENSITIVE),
        Pattern.compile("""<meta\s+content\s*=\s*['"]((?<=")[^"]+|(?<=')[^']+)['"][^>]*property\s*=\s*['"]og:title['"]""", Pattern.CASE_INSENSITIVE)
    )

    /**
     * DOTALL lets a title span several lines, and the lazy group stops at the first closing tag,
     * so only the first title element is read.
     */
    private val HTML_TITLE_PATTERN = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE or Pattern.DOTALL)

    /**
     * Unlike the og:title patterns, rel may appear anywhere in the link tag, but its value must be
     * exactly icon or shortcut icon, so rel="apple-touch-icon" does not match.
     */
    private val FAVICON_PATTERN = Pattern.compile(
        """<link[^>]*rel\s*=\s*['"](?:shortcut )?icon['"][^>]*href\s*=\s*['"]((?<=")[^"]+|(?<=')[^']+)['"]""",
        Pattern.CASE_INSENSITIVE
    )
    /**
     * Same test with href before rel, for tags that put the attributes in that order.
     */
    private val FAVICON_PATTERN_REV = Pattern.compile(
        """<link[^>]*href\s*=\s*['"]((?<=")[^"]+|(?<=')[^']+)['"][^>]*rel\s*=\s*['"](?:shortcut )?icon['"]""",
        Pattern.CASE_INSENSITIVE
    )

    /**
     * The first form accepts either quote, but its value stops at any quote character; neither
     * pattern ignores case.
     */
    private val WECHAT_NICKNAME_PATTERNS = listOf(
        Pattern.compile("""var\s+nickname\s*=\s*htmlDecode\(\s*["']([^"']+)["']\s*\)"""),
        Pattern.compile("""nick_name:\s*JsDecode\(\s*'([^']+)'\s*\)""")
    )

    fun isUrl(text: String): Boolean {
        val trimmed = text.trim()
        if (trimmed.length < 10 || trimmed.length > 2048) return false
        if (trimmed.contains('\n')) return false
        val lower = trimmed.lowercase()
        if (!lower.startsWith("http://") && !lower.startsWith("https://")) return false
        return try {
            val host = URL(trimmed).host
            host != null && host.isNotEmpty()
        } catch (e: Exception) {
            false
        }
    }

    fun extractDomain(urlStr: String): String? {
        return try {
            val host = URL(urlStr).host ?: return null
            extractSecondLevelDomain(host)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Performs blocking network I/O, so it must run off the Android main thread; it returns null
     * for a non-2xx status, a login-like redirect or title, an empty body, or any thrown
     * exception.
     */
    fun fetchMetadata(urlStr: String): UrlMetadata? {
        return try {
            Log.d(TAG, "Fetching metadata for: $urlStr")
            val url = URL(urlStr)
            // Substring tests, so mp.weixin.qq.com also counts as WeChat.
            val isWechat = url.host?.contains("weixin.qq.com") == true ||
                           url.host?.contains("wechat.com") == true
            val timeout = if (isWechat) WECHAT_FETCH_TIMEOUT_MS else FETCH_TIMEOUT_MS
            val userAgent = if (isWechat) WECHAT_USER_AGENT else DEFAULT_USER_AGENT
            val conn = url.openConnection() as HttpURLConnection
            conn.connectTimeout = timeout
            conn.readTimeout = timeout
            conn.setRequestProperty("User-Agent", userAgent)
            conn.instanceFollowRedirects = true
            if (isWechat) {
                conn.setRequestProperty("Referer", "https://mp.weixin.qq.com/")
                conn.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8")
                conn.setRequestProperty("Accept-Language", "zh-CN,zh;q=0.9,en;q=0.8")
            }

            try {
                // Reading responseCode sends the request; if it throws, the outer catch returns
                // null and the finally block still disconnects.
                val statusCode = conn.responseCode
                if (statusCode !in 200..299) {
                    Log.w(TAG, "HTTP $statusCode for $urlStr")
                    return null
                }

                // After redirects are followed, conn.url is the final location, which serves both
                // the login check and the favicon base.
                val finalUrl = conn.url?.toString() ?: urlStr
                val finalLower = finalUrl.lowercase()
                // Matches anywhere in the final URL, so a path such as "/verify-email" is rejected
                // as well.
                if (finalLower.contains("/login") || finalLower.contains("/signin") ||
                    finalLower.contains("/captcha") || finalLower.contains("/verify")) {
                    Log.w(TAG, "Redirected to login/verification page: $finalUrl")
                    return null
                }

                // The cap counts decoded chars, since the reader decodes UTF-8 whatever charset
                // the page declares; tags after the cap are never seen.
                val maxReadBytes = if (isWechat) 256 * 1024 else 64 * 1024
                val html = conn.inputStream.bufferedReader(Charsets.UTF_8).use { reader ->
                    val sb = StringBuilder(maxReadBytes)
                    val buf = CharArray(8192)
                    var totalRead = 0
                    while (totalRead < maxReadBytes) {
                        // Shrinks the last request so the total stops exactly at the cap: after
                        // 61440 chars, only 4096 more are asked for.
                        val n = reader.read(buf, 0, minOf(buf.size, maxReadBytes - totalRead))
                        if (n == -1) break
                        sb.append(buf, 0, n)
                        totalRead += n
                    }
                    sb.toString()
                }

                if (html.isEmpty()) return null

                val ogTitle = extractOgTitle(html)
                val title = ogTitle ?: extractHtmlTitle(html)
                val siteName = extractMetaContent(html, "og:site_name")
                val description = extractMetaContent(html, "og:description")
                    ?: extractMetaByName(html, "description")
                val imageUrl = extractMetaContent(html, "og:image")
                val faviconUrl = extractFaviconUrl(html, finalUrl)
                // Uses the original URL, so a redirect to another site does not change the
                // reported domain.
                val domain = extractDomain(urlStr)
                val author = extractMetaContent(html, "og:article:author")
                    ?: extractMetaByName(html, "author")

                // For WeChat pages the account nickname from inline script wins over og:site_name.
                val resolvedSiteName = if (isWechat) {
                    extractWechatNickname(html) ?: siteName
                } else {
                    siteName
                }

                // Checked only after extraction and without regard to case, so any title
                // containing these words, such as "Login tips", yields null.
                val lowerTitle = title?.lowercase()
                if (lowerTitle != null && (
                    lowerTitle.contains("登录") || lowerTitle.contains("login") ||
                    lowerTitle.contains("验证") || lowerTitle.contains("captcha"))) {
                    Log.w(TAG, "Login/verification page title: $title")
                    return null
                }

                Log.i(TAG, "Fetched metadata: title=$title, siteName=$resolvedSiteName, author=$author, image=$imageUrl, favicon=$faviconUrl")
                UrlMetadata(
                    title = title,
                    siteName = resolvedSiteName,
                    description = description,
                    imageUrl = imageUrl,
                    faviconUrl = faviconUrl,
                    domain = domain,
                    author = author
                )
            } finally {
                // Runs on every exit from the inner block, including the early returns.
                conn.disconnect()
            }
        } catch (e: Exception) {
            Log.w(TAG, "Failed to fetch metadata for $urlStr: ${e.message}")
            null
        }
    }

    private fun extractFaviconUrl(html: String, baseUrl: String): String? {
        for (pat in listOf(FAVICON_PATTERN, FAVICON_PATTERN_REV)) {
            val m = pat.matcher(html)
            if (m.find()) {
                val iconUrl = m.group(1) ?: continue
                return resolveUrl(iconUrl, baseUrl)
            }
        }
        return try {
            val url = URL(baseUrl)
            "${url.protocol}://${url.host}/favicon.ico"
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Entities are decoded before trimming, so a title made only of "&nbsp;" ends up empty and
     * yields null.
     */
    private fun extractHtmlTitle(html: String): String? {
        val m = HTML_TITLE_PATTERN.matcher(html)
        if (m.find()) {
            val raw = m.group(1) ?: ""
            val title = htmlEntityDecode(raw).trim()
            if (title.isNotEmpty()) return title
        }
        return null
    }

    /**
     * Builds its two patterns on each call; Pattern.quote makes any regex characters in name
     * literal, and name or content must still be the first attribute after <meta.
     */
    private fun extractMetaByName(html: String, name: String): String? {
        val patterns = listOf(
            Pattern.compile("""<meta\s+name\s*=\s*['"]${Pattern.quote(name)}['"][^>]*content\s*=\s*['"]((?<=")[^"]+|(?<=')[^']+)['"]""", Pattern.CASE_INSENSITIVE),
            Pattern.compile("""<meta\s+content\s*=\s*['"]((?<=")[^"]+|(?<=')[^']+)['"][^>]*name\s*=\s*['"]${Pattern.quote(name)}['"]""", Pattern.CASE_INSENSITIVE)
        )
        for (pat in patterns) {
            val m = pat.matcher(html)
            if (m.find()) {
                val raw = m.group(1) ?: ""
                val decoded = htmlEntityDecode(raw).trim()
                if (decoded.isNotEmpty()) return decoded
            }
        }
        return null
    }

    /**
     * Matches the property attribute only; a tag that uses name="og:image" is not found here.
     */
    private fun extractMetaContent(html: String, property: String): String? {
        val patterns = listOf(
            Pattern.compile("""<meta\s+property\s*=\s*['"]${Pattern.quote(property)}['"][^>]*content\s*=\s*['"]((?<=")[^"]+|(?<=')[^']+)['"]""", Pattern.CASE_INSENSITIVE),
            Pattern.compile("""<meta\s+content\s*=\s*['"]((?<=")[^"]+|(?<=')[^']+)['"][^>]*property\s*=\s*['"]${Pattern.quote(property)}['"]""", Pattern.CASE_INSENSITIVE)
        )
        for (pat in patterns) {
            val m = pat.matcher(html)
            if (m.find()) {
                val raw = m.group(1) ?: ""
                val decoded = htmlEntityDecode(raw).trim()
                if (decoded.isNotEmpty()) return decoded
            }
        }
        return null
    }

    private fun extractOgTitle(html: String): String? {
        for (pat in OG_TITLE_PATTERNS) {
            val m = pat.matcher(html)
            if (m.find()) {
                val raw = m.group(1) ?: ""
                val decoded = htmlEntityDecode(raw).trim()
                if (decoded.isNotEmpty()) return decoded
            }
        }
        return null
    }

    private fun extractSecondLevelDomain(hostname: String): String? {
        if (hostname.isEmpty()) return null
        val hostWithoutPort = hostname.split(':').firstOrNull() ?: hostname
        // Public suffixes that span two labels, so the registrable domain needs three
        val knownSuffixes = setOf(
            "co.uk", "com.au", "co.jp", "co.kr", "co.za", "com.br", "com.mx",
            "com.ar", "co.nz", "com.sg", "com.hk", "com.tw", "co.in", "com.cn",
            "co.th", "com.vn", "com.my", "com.ph"
        )
        // Splitting a non-empty host always yields at least one part, so one of the first three
        // branches applies.
        val parts = hostWithoutPort.split('.')
        return when {
            parts.size >= 3 && knownSuffixes.contains(parts.takeLast(2).joinToString(".")) ->
                parts.takeLast(3).joinToString(".")
            parts.size >= 2 -> parts.takeLast(2).joinToString(".")
            parts.size == 1 -> hostWithoutPort
            else -> null
        }
    }

    /**
     * Patterns are tried in order, and an empty value or the fixed placeholder nickname moves on
     * to the next pattern.
     */
    private fun extractWechatNickname(html: String): String? {
        for (pat in WECHAT_NICKNAME_PATTERNS) {
            val m = pat.matcher(html)
            if (m.find()) {
                val raw = m.group(1) ?: ""
                val decoded = htmlEntityDecode(raw).trim()
                if (decoded.isNotEmpty() && decoded != "微信广告") return decoded
            }
        }
        return null
    }

    /**
     * Only these named entities and &#39; are handled; other numeric forms such as "&#x27;" stay
     * as they are.
     */
    private fun htmlEntityDecode(text: String): String {
        return text
            .replace("&amp;", "&")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&#39;", "'")
            .replace("&apos;", "'")
            .replace("&nbsp;", " ")
    }

    private fun resolveUrl(href: String, baseUrl: String): String {
        if (href.startsWith("http://") || href.startsWith("https://") || href.startsWith("//")) {
            return if (href.startsWith("//")) "https:$href" else href
        }
        return try {
            val base = URL(baseUrl)
            URL(base, href).toString()
        } catch (e: Exception) {
            "${baseUrl.trimEnd('/')}/${href.trimStart('/')}"
        }
    }
}
