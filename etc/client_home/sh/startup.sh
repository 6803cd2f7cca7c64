#!/bin/bash
# Stand-in for the central bank's message pre-processing/encryption client (outside program), run as
# startup.sh <ecrrun|pidrrun|ecrfeedback|pidrfeedback> [client_home]. It does no encryption: "run" hands every
# zip package in <client_home>/upload on to <client_home>/send; "feedback" unzips every package in
# <client_home>/recv into <client_home>/feedback for the feedback step to read.
home=${2:-$(dirname "$0")/..}
case "$1" in
  *run) mkdir -p "$home/upload" "$home/send"; for f in "$home"/upload/*.zip; do [ -e "$f" ] || continue; mv "$f" "$home/send/"; done ;;
  *feedback) mkdir -p "$home/recv" "$home/feedback"; for f in "$home"/recv/*.zip; do [ -e "$f" ] || continue; unzip -o -q "$f" -d "$home/feedback" && mv "$f" "$f.done"; done ;;
  *) echo "usage: startup.sh ecrrun|pidrrun|ecrfeedback|pidrfeedback [client_home]" >&2; exit 64 ;;
esac
