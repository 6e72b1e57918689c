#!/usr/bin/env bash
# Installs the host tools the Maven build calls: Debian's aapt (aapt1), the
# framework-res.apk it links against (/usr/share/android-framework-res), and unzip.
# Idempotent; needs root (CI runs as root).
set -euo pipefail
missing=()
for p in aapt android-framework-res unzip; do
  dpkg-query -W -f='${Status}' "$p" 2>/dev/null | grep -q "install ok installed" || missing+=("$p")
done
if ((${#missing[@]})); then
  echo "installing: ${missing[*]}"
  apt-get update -qq
  DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends "${missing[@]}"
fi
