package org.renvaro.managers.inviterequests
