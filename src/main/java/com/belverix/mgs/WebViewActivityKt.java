package com.belverix.mgs;

/**
 * Holds only static, package-private members and no instance state.
 */
public final class WebViewActivityKt {

    /**
     * String literal equal to the WebViewActivity class name.
     */
    static final String TAG = "WebViewActivity";

    /**
     * 20_000 ms is 20 seconds. The underscore is only a digit separator, and the L suffix makes
     * the constant a long.
     */
    static final long PAGE_LOAD_TIMEOUT_MS = 20_000L;

    
    /**
     * The original URL is appended after this prefix through encodeURIComponent, which turns its
     * ':' and '/' into %3A and %2F so the whole address fits in the url query parameter.
     * CLEARTEXT_INTERCEPTOR_SCRIPT repeats this exact text as PROXY_PREFIX and strips it by length
     * in fromProxyUrl. Changing one copy without the other breaks that round trip.
     */
    static final String CLEARTEXT_PROXY_PREFIX =
        "https://appassets.androidplatform.net/__cleartext_proxy__/?url=";

    /**
     * The wrapped createObjectURL keeps each Blob by URL for 60 seconds, and revokeObjectURL is
     * delayed 30 seconds so the URL stays usable after the page drops it. Capture-phase clicks,
     * anchor click() and dispatchEvent, and window.open with blob: or data: URLs go to
     * handleDownload. A cached Blob is read as a data URL for onBlobDownloaded, with
     * downloadBlobUrl as the fallback on read error. Other URLs use downloadDataUri or
     * downloadBlobUrl, with application/json as the default type. guessFileName keeps a real name,
     * but 'download' or an empty name gives export_<time>.<ext>. For example, 'text/csv' yields
     * csv because csv is tested before text.
     */
    static final String DOWNLOAD_INTERCEPTOR_SCRIPT = """
        (function() {
            if (window.__htmlToApkDownloadInterceptor) return;
            window.__htmlToApkDownloadInterceptor = true;

            var blobCache = (typeof Map !== 'undefined') ? new Map() : null;

            if (typeof URL !== 'undefined' && URL.createObjectURL) {
                var origCreate = URL.createObjectURL;
                URL.createObjectURL = function(blob) {
                    var url = origCreate.call(URL, blob);
                    if (blobCache && blob instanceof Blob) {
                        try {
                            blobCache.set(url, blob);
                            setTimeout(function() {
                                try { blobCache.delete(url); } catch (_) {}
                            }, 60000);
                        } catch (_) {}
                    }
                    return url;
                };

                if (URL.revokeObjectURL) {
                    var origRevoke = URL.revokeObjectURL;
                    URL.revokeObjectURL = function(url) {
                        setTimeout(function() {
                            try {
                                origRevoke.call(URL, url);
                            } catch (_) {}
                        }, 30000);
                    };
                }
            }

            function guessFileName(href, name, mimeType) {
                if (name && typeof name === 'string' && name.trim() && name.trim() !== 'download') {
                    var cleanName = name.trim();
                    if (cleanName.indexOf('.') !== -1) return cleanName;
                    var extFromName = (mimeType && mimeType.indexOf('json') !== -1) ? 'json' : 'bin';
                    return cleanName + '.' + extFromName;
                }
                var ext = 'json';
                if (mimeType) {
                    if (mimeType.indexOf('json') !== -1) ext = 'json';
                    else if (mimeType.indexOf('csv') !== -1) ext = 'csv';
                    else if (mimeType.indexOf('text') !== -1) ext = 'txt';
                    else if (mimeType.indexOf('pdf') !== -1) ext = 'pdf';
                    else if (mimeType.indexOf('zip') !== -1) ext = 'zip';
                    else if (mimeType.indexOf('png') !== -1) ext = 'png';
                    else if (mimeType.indexOf('jpeg') !== -1 || mimeType.indexOf('jpg') !== -1) ext = 'jpg';
                }
                return 'export_' + Date.now() + '.' + ext;
            }

            function handleDownload(href, filename, mimeType) {
                if (!href || typeof href !== 'string') return;
                var isBlob = href.startsWith('blob:');
                var isData = href.startsWith('data:');
                if (!isBlob && !isData) return;

                var safeName = guessFileName(href, filename, mimeType);

                if (isBlob && blobCache && blobCache.has(href)) {
                    try {
                        var cachedBlob = blobCache.get(href);
                        var actualMime = (cachedBlob && cachedBlob.type) ? cachedBlob.type : (mimeType || 'application/json');
                        var reader = new FileReader();
                        reader.onloadend = function() {
                            if (reader.result && typeof AndroidAPI !== 'undefined' && AndroidAPI.onBlobDownloaded) {
                                AndroidAPI.onBlobDownloaded(reader.result, safeName, actualMime);
                            }
                        };
                        reader.onerror = function() {
                            if (typeof AndroidAPI !== 'undefined' && AndroidAPI.downloadBlobUrl) {
                                AndroidAPI.downloadBlobUrl(href, safeName, actualMime);
                            }
                        };
                        reader.readAsDataURL(cachedBlob);
                        return;
                    } catch (_) {}
                }

                if (typeof AndroidAPI !== 'undefined') {
                    if (isData && AndroidAPI.downloadDataUri) {
                        AndroidAPI.downloadDataUri(href, safeName, mimeType || 'application/json');
                    } else if (AndroidAPI.downloadBlobUrl) {
                        AndroidAPI.downloadBlobUrl(href, safeName, mimeType || 'application/json');
                    }
                }
            }

            document.addEventListener('click', function(e) {
                var a = e.target && e.target.closest ? e.target.closest('a') : null;
                if (!a || typeof a.href !== 'string') return;
                if (a.href.startsWith('blob:') || a.href.startsWith('data:')) {
                    e.preventDefault();
                    e.stopPropagation();
                    var dl = a.getAttribute('download') || a.download || '';
                    handleDownload(a.href, dl, a.type || '');
                }
            }, true);

            try {
                var origClick = HTMLAnchorElement.prototype.click;
                HTMLAnchorElement.prototype.click = function() {
                    var href = this.href;
                    if (typeof href === 'string' && (href.startsWith('blob:') || href.startsWith('data:'))) {
                        var dl = this.getAttribute('download') || this.download || '';
                        handleDownload(href, dl, this.type || '');
                        return;
                    }
                    return origClick.apply(this, arguments);
                };
            } catch (_) {}

            try {
                var origDispatch = HTMLAnchorElement.prototype.dispatchEvent;
                HTMLAnchorElement.prototype.dispatchEvent = function(event) {
                    if (event && (event.type === 'click' || event === 'click')) {
                        var href = this.href;
                        if (typeof href === 'string' && (href.startsWith('blob:') || href.startsWith('data:'))) {
                            var dl = this.getAttribute('download') || this.download || '';
                            handleDownload(href, dl, this.type || '');
                            return false;
                        }
                    }
                    return origDispatch.apply(this, arguments);
                };
            } catch (_) {}

            try {
                var origOpen = window.open;
                window.open = function(url) {
                    if (typeof url === 'string' && (url.startsWith('blob:') || url.startsWith('data:'))) {
                        handleDownload(url, 'download', '');
                        return null;
                    }
                    return origOpen.apply(this, arguments);
                };
            } catch (_) {}

            if (!window.showSaveFilePicker) {
                window.showSaveFilePicker = async function(options) {
                    var suggestedName = (options && options.suggestedName) ? options.suggestedName : 'export.json';
                    var mime = 'application/json';
                    if (options && options.types && options.types[0] && options.types[0].accept) {
                        var keys = Object.keys(options.types[0].accept);
                        if (keys.length > 0) mime = keys[0];
                    }
                    return {
                        name: suggestedName,
                        createWritable: async function() {
                            var chunks = [];
                            return {
                                write: async function(data) {
                                    if (data instanceof Blob) {
                                        chunks.push(data);
                                    } else if (typeof data === 'string') {
                                        chunks.push(new Blob([data], { type: mime }));
                                    } else if (data instanceof ArrayBuffer || ArrayBuffer.isView(data)) {
                                        chunks.push(new Blob([data], { type: mime }));
                                    }
                                },
                                close: async function() {
                                    var finalBlob = new Blob(chunks, { type: mime });
                                    var reader = new FileReader();
                                    reader.onloadend = function() {
                                        if (reader.result && typeof AndroidAPI !== 'undefined' && AndroidAPI.onBlobDownloaded) {
                                            AndroidAPI.onBlobDownloaded(reader.result, suggestedName, mime);
                                        }
                                    };
                                    reader.readAsDataURL(finalBlob);
                                },
                                abort: async function() {
                                    chunks = [];
                                }
                            };
                        }
                    };
                };
            }
        })();""";

    static final String CLEARTEXT_INTERCEPTOR_SCRIPT = """
        (function() {
            if (window.__htmlToApkCleartextHooked) return;
            window.__htmlToApkCleartextHooked = true;

            var PROXY_PREFIX = 'https://appassets.androidplatform.net/__cleartext_proxy__/?url=';

            function toProxyUrl(url) {
                if (!url) return url;
                if (typeof url === 'string') {
                    if (url.startsWith('http://')) {
                        return PROXY_PREFIX + encodeURIComponent(url);
                    }
                    return url;
                }
                try {
                    var str = url.toString();
                    if (str.startsWith('http://')) {
                        return PROXY_PREFIX + encodeURIComponent(str);
                    }
                } catch (_) {}
                return url;
            }

            function fromProxyUrl(url) {
                if (!url || typeof url !== 'string') return url;
                if (url.startsWith(PROXY_PREFIX)) {
                    try {
                        return decodeURIComponent(url.substring(PROXY_PREFIX.length));
                    } catch (_) {}
                }
                return url;
            }

            if (typeof window.fetch === 'function') {
                var origFetch = window.fetch;
                window.fetch = function(input, init) {
                    try {
                        if (typeof input === 'string') {
                            input = toProxyUrl(input);
                        } else if (typeof URL !== 'undefined' && input instanceof URL) {
                            input = toProxyUrl(input.toString());
                        } else if (input && typeof input.url === 'string' && input.url.startsWith('http://')) {
                            var newUrl = toProxyUrl(input.url);
                            input = new Request(newUrl, input);
                        }
                    } catch (_) {}
                    return origFetch.call(this, input, init);
                };
            }

            if (typeof window.XMLHttpRequest === 'function') {
                var origOpen = XMLHttpRequest.prototype.open;
                XMLHttpRequest.prototype.open = function(method, url, async, user, password) {
                    this.__originalUrl = url;
                    var proxied = toProxyUrl(typeof url === 'string' ? url : (url ? url.toString() : url));
                    return origOpen.call(this, method, proxied, async !== false, user, password);
                };
            }

            try {
                var mediaProto = window.HTMLMediaElement && window.HTMLMediaElement.prototype;
                if (mediaProto) {
                    var mediaSrcDesc = Object.getOwnPropertyDescriptor(mediaProto, 'src');
                    if (mediaSrcDesc && mediaSrcDesc.set) {
                        var origMediaSet = mediaSrcDesc.set;
                        var origMediaGet = mediaSrcDesc.get;
                        Object.defineProperty(mediaProto, 'src', {
                            get: function() {
                                return fromProxyUrl(origMediaGet.call(this));
                            },
                            set: function(val) {
                                return origMediaSet.call(this, toProxyUrl(val));
                            },
                            configurable: true,
                            enumerable: true
                        });
                    }
                    var currentSrcDesc = Object.getOwnPropertyDescriptor(mediaProto, 'currentSrc');
                    if (currentSrcDesc && currentSrcDesc.get) {
                        var origCurrentSrcGet = currentSrcDesc.get;
                        Object.defineProperty(mediaProto, 'currentSrc', {
                            get: function() {
                                return fromProxyUrl(origCurrentSrcGet.call(this));
                            },
                            configurable: true,
                            enumerable: true
                        });
                    }
                }
            } catch (_) {}

            try {
                var sourceProto = window.HTMLSourceElement && window.HTMLSourceElement.prototype;
                if (sourceProto) {
                    var sourceSrcDesc = Object.getOwnPropertyDescriptor(sourceProto, 'src');
                    if (sourceSrcDesc && sourceSrcDesc.set) {
                        var origSourceSet = sourceSrcDesc.set;
                        var origSourceGet = sourceSrcDesc.get;
                        Object.defineProperty(sourceProto, 'src', {
                            get: function() {
                                return fromProxyUrl(origSourceGet.call(this));
                            },
                            set: function(val) {
                                return origSourceSet.call(this, toProxyUrl(val));
                            },
                            configurable: true,
                            enumerable: true
                        });
                    }
                }
            } catch (_) {}

            try {
                var origSetAttr = Element.prototype.setAttribute;
                var origGetAttr = Element.prototype.getAttribute;
                Element.prototype.setAttribute = function(name, val) {
                    if (typeof name === 'string' && name.toLowerCase() === 'src') {
                        var tag = this.tagName ? this.tagName.toLowerCase() : '';
                        if (tag === 'video' || tag === 'audio' || tag === 'source' || tag === 'img' || tag === 'iframe') {
                            val = toProxyUrl(val);
                        }
                    }
                    return origSetAttr.call(this, name, val);
                };
                Element.prototype.getAttribute = function(name) {
                    var val = origGetAttr.call(this, name);
                    if (typeof name === 'string' && name.toLowerCase() === 'src' && val) {
                        return fromProxyUrl(val);
                    }
                    return val;
                };
            } catch (_) {}

            function rewriteMediaElement(el) {
                try {
                    if (!el || !el.getAttribute) return;
                    var rawSrc = el.getAttribute('src');
                    if (rawSrc && rawSrc.startsWith('http://')) {
                        el.src = toProxyUrl(rawSrc);
                    }
                } catch (_) {}
            }

            function rewriteExistingTags() {
                try {
                    var mediaEls = document.querySelectorAll('video, audio, source, img, iframe');
                    for (var i = 0; i < mediaEls.length; i++) {
                        rewriteMediaElement(mediaEls[i]);
                    }
                } catch (_) {}
            }

            if (document.readyState === 'loading') {
                document.addEventListener('DOMContentLoaded', rewriteExistingTags);
            } else {
                rewriteExistingTags();
            }

            try {
                if (typeof MutationObserver !== 'undefined') {
                    var observer = new MutationObserver(function(mutations) {
                        for (var m = 0; m < mutations.length; m++) {
                            var mutation = mutations[m];
                            if (mutation.type === 'childList') {
                                for (var a = 0; a < mutation.addedNodes.length; a++) {
                                    var node = mutation.addedNodes[a];
                                    if (node.nodeType === 1) {
                                        var tag = node.tagName ? node.tagName.toLowerCase() : '';
                                        if (tag === 'video' || tag === 'audio' || tag === 'source' || tag === 'img' || tag === 'iframe') {
                                            rewriteMediaElement(node);
                                        }
                                        if (node.querySelectorAll) {
                                            var children = node.querySelectorAll('video, audio, source, img, iframe');
                                            for (var c = 0; c < children.length; c++) {
                                                rewriteMediaElement(children[c]);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    });
                    observer.observe(document.documentElement || document, { childList: true, subtree: true });
                }
            } catch (_) {}
        })();""";
}
