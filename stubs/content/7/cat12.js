[
 {
  "name": "Mechanics",
  "catid": 21,
  "childtype": "category"
 },
 {
  "name": "Notifications",
  "catid": 5,
  "childtype": "category"
 }
]
