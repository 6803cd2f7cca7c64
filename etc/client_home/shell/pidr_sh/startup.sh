#!/bin/bash
# Stand-in for the central bank client's PIDR start script (the PIDR code runs $client_home/shell/pidr_sh/startup.sh):
# the same plain stand-in as sh/startup.sh, run as startup.sh <pidrfeedback|ecrrun...> <client_home>.
exec /bin/bash "$(dirname "$0")/../../sh/startup.sh" "$@"
